package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Maps sound names (e.g., "sleep", "coasting1") to actual media files in a directory.
 * Files are read through a FileConnection, or from resources when the root is "/" or null.
 */
public final class SoundLibrary {

	/**
	 * Entries are MediaFormat objects keyed by sound name. A name with no matching file still has
	 * an entry whose file name is null.
	 */
	private final Hashtable fileMap;
	private final String rootPath;

	/**
	 * Create a SoundLibrary.
	 * @param rootPath Root directory/folder for library
	 */
	public SoundLibrary(String rootPath) throws Exception {
		this.rootPath = rootPath;
		fileMap = new Hashtable();

		FileConnection dir = null;
		try {
			// The directory is always opened here, even when playback later reads resources.
			dir = (FileConnection) Connector.open(rootPath, Connector.READ);
			
			// default sounds
			fileMap.put("sleep", pickFile(dir.list("sleep*", true)));
			// Every name gets an entry, so a lookup tells an unknown name apart from one with no
			// file.
			fileMap.put("idle", pickFile(dir.list("idle*", true)));
			fileMap.put("accelerate", pickFile(dir.list("accelerate*", true)));
			fileMap.put("decelerate", pickFile(dir.list("decelerate*", true)));
			fileMap.put("start", pickFile(dir.list("start*", true)));
			
			// coast settings
			for (int i = 0; i < Settings.getModel().getZoneCount(); i++) {
				// Coasting keys are numbered from 1: with 3 zones they are coasting1 to coasting3.
				fileMap.put("coasting" + (i + 1), 
						pickFile(dir.list("coasting" + (i + 1) + "*", true)));
			}
			// cadence settings
			for (int i = 0; i < Settings.getCadenceZones().zoneCount(); i++) {
				fileMap.put("cadence" + (i + 1), 
						pickFile(dir.list("cadence" + (i + 1) + "*", true)));
			}
		} catch (Exception e) {
			// The message carries how many entries were stored before the failure, which shows the
			// step that failed.
			throw new Exception("fileMap.size()=" + fileMap.size() + "-" + e.getMessage());
		} finally {
			try {
				// If the open failed, dir is null. The resulting exception is discarded here.
				dir.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Create player for specified sound.
	 */
	public final Player createPlayer(String name) throws Exception {
		MediaFormat entry = (MediaFormat) fileMap.get(name);
		Player player = null;
		// A null name means pickFile found no file with a supported extension.
		MediaFormat file = (entry != null && entry.getName() != null) ? entry : null;
		if (file == null) {
			throw new Exception("No such file");
		}

		String absolutePath = file.getName();
		InputStream media = null;

		if (rootPath == null || rootPath.equals("/")) {
			// With root "/" and file "sleep.wav", this loads the resource "/sleep.wav".
			media = getClass().getResourceAsStream(rootPath + absolutePath);
		} else {
			// J2ME FileConnection and streams
			media = Connector.openInputStream(rootPath + absolutePath);
		}
		// getResourceAsStream returns null for a missing resource, so that case surfaces here as
		// an IOException.
		if (media == null){
			throw new IOException();
		}
		try {
			player = Manager.createPlayer(media, file.getMimeType());
		} catch (Exception e) {
			// the stream is released when the media framework rejects it
			media.close();
			throw e;
		}
		return player;
	}

	/** Find first file matching one of the supported types by extension */
	private static MediaFormat pickFile(Enumeration list) {
		String entry;
		int dotIndex;

		while (list.hasMoreElements()) {
			entry = (String) list.nextElement();
			dotIndex = entry.indexOf(".");
			// A name starting with a dot is skipped.
			if (dotIndex > 0 && dotIndex < entry.length()) {
				// The extension is taken after the last dot: "idle.01.wav" gives "wav".
				String extension = entry.substring(entry.lastIndexOf(".".charAt(0)) + 1, entry.length());
				for (byte i = 0; i < MediaFormat.extensions.length; i++) {
					if (MediaFormat.extensions[i].equalsIgnoreCase(extension)) {
						// The index into MediaFormat.extensions is passed along; createPlayer gets
						// the MIME type from this entry.
						return new MediaFormat(entry, i);
					}
				}
			}
		}
		// This is a placeholder with no file, not null, so the map always receives a value.
		return new MediaFormat(null, (byte) 0);
	}
}
