package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class template to load resource files used by the mobi
 *
 */
public final class ResourceLoader {

	//Singleton (only one resource loader should exist)
	private static ResourceLoader instance = null;

	//hide constructors (required to make it work as a singleton)
	private ResourceLoader() {
	}

	//this returns the instance of this singleton
	public static ResourceLoader getInstance() {
		// Created lazily on the first call.
		if (instance == null) {
			instance = new ResourceLoader();
		}
		return instance;
	}

	public final String readResource(String resourceName) { 
		InputStream stream = null; 
		String content = null;
		byte[] bytes;
		try {
			// Reads available() bytes in a single read and decodes them with the platform default
			// encoding. An IOException leaves content null.
			stream = this.getClass().getResourceAsStream(resourceName);
			bytes = new byte[stream.available()];
			stream.read(bytes);
			content = new String(bytes);
		} catch (IOException ignored) {
		}
		finally {
			try {
				// Failures during close are ignored.
				stream.close(); //always close stream
			} catch (Exception ignored) {
			}
		}
		return content;
	}
	
}
