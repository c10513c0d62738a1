package unnamed;

/**
 * Immutable object representing an extension found on file system entries that can be 
 * played using the Media API (mp3, amr and wav formats).
 */
final class MediaFormat {
	/**
	 * extensions and mimeTypes are matched by position.
	 */
	final static String[] extensions = {"mp3", "amr", "wav"};
	private static String[] mimeTypes = {"audio/mp3", "audio/amr", "audio/wav"};
	private String name;
	/**
	 * Must be 0 to 2 to index mimeTypes.
	 */
	private byte index; //an index position in the array and thus the format type
	
	MediaFormat(String name, byte index) {
		this.name = name;
		this.index = index;
	}
	
	final String getName() {
		return name;
	}
	
	final String getMimeType() {
		return mimeTypes[index];
	}
}
