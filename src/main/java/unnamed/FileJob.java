package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * File I/O task, wrapping data items used in FileConnection
 * Encapsulates a FolderBrowser reference, which is used to reference 
 * methods from this class.
 */
final class FileJob {
	private final String path;
	private final int action;
	private final FolderBrowser browser;

	FileJob(FolderBrowser browser, int action) {
		this.browser = browser;
		// The constructor shown never sets a path, so path is always null.
		this.path = null; //set to null whenever we don't need to pass a path
		this.action = action; 
	}
	
	public final void execute() {
		// Codes 1, 2, 3 and 5 are handled; any other action does nothing.
		switch (action) {
			case 1:
				FolderBrowser.openSelected(browser);
				break;
			case 2:
				//open the music folder if the device names one, otherwise show the root list
				String musicDir = System.getProperty("fileconn.dir.music");
				// Roots are loaded first, so the root list is available as a fallback.
				FolderBrowser.loadRoots(browser);
				if (musicDir != null) {
					try { 
						FolderBrowser.setCurrentDir(browser, (FileConnection) Connector.open(musicDir, Connector.READ));
						FolderBrowser.refreshListing(browser);
					} catch (Exception e) {
						// If opening the music folder fails, the error is reported and the root
						// list is shown instead.
						FolderBrowser.getMidlet(browser).handleException(e);
						FolderBrowser.showRootList(browser);
					}
				}
				else
					FolderBrowser.showRootList(browser);
				break;
			case 3:
				FolderBrowser.chooseFolder(browser);
				break;
			case 5:
				FolderBrowser.promptNewFolder(browser);
				break;
		}
	}
}
