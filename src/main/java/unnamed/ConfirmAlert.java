package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import somo.phone.core.VeloComputerMidlet;

/**
 * Modal confirmation dialog for actions such as unpair sensor, master reset and data-folder
 * selection. Implemented as an Alert with two commands and a CommandListener.
 *
 */
public final class ConfirmAlert extends Alert implements CommandListener {

	/**
	 * These initial commands are replaced in the constructor, so only the replacements are ever
	 * added.
	 */
	private Command yesCommand = new Command("Yes", Command.OK, 0);
	private Command noCommand = new Command("No", Command.BACK, 0);

	/** To notify midlet on confirmation. */
	private VeloComputerMidlet midlet;

	/** Kind of confirmation: 1 unpair sensor, 2 master reset, 3 data folder. */
	private final byte kind;

	/**
	 * @param kind alert type
	 */
	public ConfirmAlert(VeloComputerMidlet midlet, byte kind) {
		// Title and message come from static helpers because super must be the first statement.
		super(titleFor(kind), messageFor(kind), null, AlertType.CONFIRMATION);

		this.kind = kind;
		this.midlet = midlet;

		// Kind 3 offers OK/Later instead of Yes/No. Either way the midlet receives only a boolean.
		if (kind == 3) {
			this.yesCommand = new Command("OK", Command.OK, 0);
			this.noCommand = new Command("Later", Command.BACK, 0);
		} else {
			this.yesCommand = new Command("Yes", Command.OK, 0);
			this.noCommand = new Command("No", Command.BACK, 0);
		}

		addCommand(yesCommand);
		addCommand(noCommand);
		// The alert handles its own commands and forwards the result to the midlet.
		setCommandListener(this);
	}

	/** Passes the user's choice to the midlet. */
	public final void commandAction(Command command, Displayable display) {
		switch (kind) {
		case 1:
			// The check is by reference: any command other than yesCommand counts as a "no".
			midlet.unpairSensor(command == yesCommand);
			break;
		case 2:
			midlet.masterReset(command == yesCommand);
			break;
		case 3:
			midlet.dataFolderSelect(command == yesCommand);
			break;
		// Kinds other than 1 to 3 get a null title and message, and their commands do nothing.
		default:
			break;
		}
	}

	/** Title text for a confirm dialog depending on the parameter. */
	private static String titleFor(byte index) {
		switch (index) {
		case 1:
			return "Unpair Sensor";
		case 2:
			return "Master Reset";
		case 3:
			return "Data Folder";
		default:
			return null;
		}
	}

	/** Message text for a confirm dialog depending on the parameter. */
	private static String messageFor(byte index) {
		switch (index) {
		case 1:
			return "Please, confirm Unpair Sensor";
		case 2:
			return "All settings will be reset to default. \nAre you sure?";
		case 3:
			return "Please, create Data Folder first";
		default:
			return null;
		}
	}
}
