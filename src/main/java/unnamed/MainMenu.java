/*
 * Builds the implicit main list: the constructor attaches the shared Exit command and sends all
 * command events to the given listener, while updateMenu rebuilds the entries from a sensor
 * address and name.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;

/**
 * Main application menu.
 * Initial menu showing connection options and menu options.
 *
 */
public final class MainMenu extends List {
	/** Command to exit application. */
	public final static Command exitCommand;

	public MainMenu(CommandListener listener) {
		super("VeloComputer", List.IMPLICIT);
		addCommand(exitCommand);
		setCommandListener(listener);
	}

	/** Re-populate menu. */
	public final void updateMenu(String url, String name) {
		deleteAll();

		// A null, empty or blank url offers only "Find Sensor"; otherwise two sensor entries come
		// first, shifting later entries down by one index.
		if (url == null || url.trim().length() <= 0) {
			append("Find Sensor", null);
		} else {
			append("Connect to " + name, null);
			append("Unpair Sensor", null);
		}

		append("Cadence only", null);
		append("Settings", null);
		append("Help", null);
		append("About", null);

		setSelectedIndex(0, true);
		setTicker(null);
	}

	static {
		exitCommand = new Command("Exit", Command.EXIT, 0);
	}
}
