/*
 * Browses file system roots and folders through the FileConnection API so the user can pick or
 * create the folder whose URL becomes the data folder. Commands are turned into FileJob objects
 * with numeric codes and enqueued on taskQueue; the static package-level helpers read and change
 * the browser's private state for that work. currentDir is the shared state: null while the root
 * list is shown, otherwise the open connection of the listed folder. Only folders are listed, plus
 * a ".." row for going up.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import somo.phone.core.VeloComputerMidlet;

/**
 * Lets the user choose or create the data folder.
 */
public final class FolderBrowser extends List implements FileSystemListener,
		CommandListener {
	/**
	 * Roots of file system
	 */
	private Vector roots;

	/**
	 * currently displayed directory (null for root directory list)
	 */
	private FileConnection currentDir;

	/**
	 * The constructor and rootChanged both enqueue code 2, so the same job runs at start-up and
	 * whenever a root is added or removed.
	 */
	private final TaskQueue taskQueue = new TaskQueue();

	/**
	 * Icon for folders and roots *
	 */
	private static final Image rootIcon = ImageSet.loadImage("/root.png");

	private static final Image folderIcon = ImageSet.loadImage("/folder.png");

	static {
		ImageSet.loadImage("/file.png");
	}

	private final VeloComputerMidlet midlet;

	private final Command openCommand = new Command("Open", Command.ITEM, 1);

	private final Command createCommand = new Command("Create new",
			Command.ITEM, 2);

	private final Command backCommand = new Command("Back", Command.BACK, 1);

	private final Command setCommand = new Command("Set", Command.OK, 1);

	/**
	 * Falls back to "/" when the property is missing; used both to build folder URLs and to tell
	 * folder entries, which end with it, from files.
	 */
	private static final String separator = System.getProperty("file.separator") != null ? System
			.getProperty("file.separator")
			: "/";

	public FolderBrowser(final VeloComputerMidlet midlet) {
		super("Data Folder", List.IMPLICIT);
		this.roots = new Vector();
		this.currentDir = null;
		this.midlet = midlet;
		this.addCommand(openCommand);
		this.addCommand(backCommand);
		this.addCommand(setCommand);
		this.addCommand(createCommand);
		this.setSelectCommand(openCommand);
		this.setCommandListener(this);
		taskQueue.enqueue(new FileJob(this, 2));
		FileSystemRegistry.addFileSystemListener(this);
	}

	public void commandAction(final Command command,
			final Displayable displayable) {
		// This browser also listens to the TextInputForm, so any command from that form is taken
		// as the folder name to create before the display returns here.
		if (displayable instanceof TextInputForm) {
			String response = TextInputForm.getText((TextInputForm) displayable);
			createFolder(response);
			// restore selector
			Display.getDisplay(midlet).setCurrent(this);
		}
		if (command == openCommand) {
			taskQueue.enqueue(new FileJob(this, 1));
		} else if (command == createCommand) {
			taskQueue.enqueue(new FileJob(this, 5));
		} else if (command == backCommand) {
			midlet.manageFileSelector(2);
		} else if (command == setCommand) {
			taskQueue.enqueue(new FileJob(this, 3));
		}
	}

	public void rootChanged(final int state, final String rootName) {
		taskQueue.enqueue(new FileJob(this, 2));
	}

	/**
	 * List all the available roots to the user
	 */
	private void showRoots() {
		// The directory left for the root list is closed.
		if (currentDir != null) {
			try {
				// A close failure is ignored because the connection is dropped anyway.
				currentDir.close();
			} catch (IOException ex) {
			}
		}
		setTitle("Root Folders");
		deleteAll();
		Enumeration e = roots.elements();
		while (e.hasMoreElements()) {
			String root = (String) e.nextElement();
			append(root.substring(1), rootIcon);
		}
		currentDir = null;
	}

	private void createFolder(final String name) {
		if (currentDir != null) {
			try {
				FileConnection dir = (FileConnection) Connector.open(
						currentDir.getURL() + name + separator,
						Connector.READ_WRITE);
				try {
					dir.mkdir();
				} finally {
					dir.close();
				}
			} catch (Exception ex) {
				midlet.handleException(ex);
			}
			// The listing is refreshed even when creation failed.
			showDirectory();
		}
	}

	private void showDirectory() {
		try {
			setTitle("Current - [" + currentDir.getName() + "]");
			deleteAll();
			// The ".." row is always first, so going up stays possible in an empty folder.
			append("..", folderIcon);
			// false excludes hidden entries.
			Enumeration e = currentDir.list("*", false);

			/* only folders are listed */
			while (e.hasMoreElements()) {
				String fileName = (String) e.nextElement();
				if (fileName.endsWith(separator)) {
					append(fileName, folderIcon);
				}
			}
		} catch (IOException ex) {
			midlet.handleException(ex);
		} catch (SecurityException ex) {
			midlet.handleException(ex);
		}
	}

	static void loadRoots(FolderBrowser folderBrowser) {
		if (!folderBrowser.roots.isEmpty()) {
			folderBrowser.roots.removeAllElements();
		}
		try {
			Enumeration rootIterator = FileSystemRegistry.listRoots();
			while (rootIterator.hasMoreElements()) {
				// Each root is prefixed with the separator so it can be compared with
				// currentDir.getPath() plus getName() when going up.
				folderBrowser.roots.addElement(separator
						+ ((String) rootIterator.nextElement()));
			}
		} catch (Throwable throwable) {
			// Any failure is only shown as info, leaving roots with whatever was read before it.
			folderBrowser.midlet.showInfo(throwable.getMessage());
		}
	}

	static FileConnection setCurrentDir(FolderBrowser folderBrowser,
			FileConnection connection) {
		folderBrowser.currentDir = connection;
		return connection;
	}

	static void refreshListing(FolderBrowser folderBrowser) {
		folderBrowser.showDirectory();
	}

	static VeloComputerMidlet getMidlet(FolderBrowser folderBrowser) {
		return folderBrowser.midlet;
	}

	static void showRootList(FolderBrowser folderBrowser) {
		folderBrowser.showRoots();
	}

	static void openSelected(FolderBrowser folderBrowser) {
		int index = folderBrowser.getSelectedIndex();
		// A negative index means nothing is selected.
		if (index < 0) {
			return;
		}

		String selectedFile = folderBrowser.getString(index);

		if (selectedFile.endsWith(separator)) {
			try {
				// From the root list a new read-only connection is opened; inside a folder the
				// existing one is moved relative to it.
				if (folderBrowser.currentDir == null) {
					folderBrowser.currentDir = (FileConnection) Connector.open("file:///"
							+ selectedFile, Connector.READ);
				} else {
					folderBrowser.currentDir.setFileConnection(selectedFile);
				}
				folderBrowser.showDirectory();
			} catch (IOException ex) {
				folderBrowser.midlet.handleException(ex);
			} catch (SecurityException ex) {
				folderBrowser.midlet.handleException(ex);
			}

		} else if (selectedFile.equals("..")) {
			/* first check the special case for the parent folder, "up" */
			if (folderBrowser.roots.contains(folderBrowser.currentDir.getPath()
					+ folderBrowser.currentDir.getName())) {
				// If the current folder is itself a root, going up returns to the root list, which
				// also closes the connection.
				folderBrowser.showRoots();
			} else {
				try {
					folderBrowser.currentDir.setFileConnection("..");
					folderBrowser.showDirectory();
				} catch (IOException ex) {
					folderBrowser.midlet.handleException(ex);
				}
			}
		}
	}

	static void chooseFolder(FolderBrowser folderBrowser) {
		// Does nothing while the root list is shown, since there is no folder URL to store.
		if (folderBrowser.currentDir != null) {
			Settings.setDataFolder(folderBrowser.currentDir.getURL());
			System.out.println(Settings.getDataFolder());

			folderBrowser.midlet.manageFileSelector(3);

			folderBrowser.midlet.manageSounds(VeloComputerMidlet.SOUNDACTION_SWITCH);
		}
	}

	static void promptNewFolder(FolderBrowser folderBrowser) {
		// Folders can only be created inside an opened folder, not at root level.
		if (folderBrowser.currentDir == null) {
			folderBrowser.midlet.showInfo("Is not possible to create a new root");
		} else {
			Display.getDisplay(folderBrowser.midlet).setCurrent(
					new TextInputForm(folderBrowser, "Folder name",
							folderBrowser));
		}
	}
}
