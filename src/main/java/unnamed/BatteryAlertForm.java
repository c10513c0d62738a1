/*
 * Shows the sensor battery charge, read once when the form is built, and a four-character decimal
 * field prefilled with the current low-battery alert minutes. Back and Save are handled by the
 * midlet as command listener, and saveAlertMinutes stores the edited value.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import somo.phone.core.VeloComputerMidlet;

/**
 * Settings form for the sensor battery low alert, allowing only positive or zero values.
 */
public final class BatteryAlertForm extends Form implements ItemStateListener {

	private static Command backCommand = new Command("Back", Command.BACK, 0);
	public static final Command saveCommand = new Command("Save", Command.OK, 0);

	public BatteryAlertForm(VeloComputerMidlet midlet) {
		super("Sensor Battery", 
				new Item[] {
						new StringItem("Charged:", Settings.getBatteryPercent()),
						new TextField("Set Bat. low alert (mins)", String.valueOf(Settings.getLowBatteryAlertMinutes()), 4, TextField.DECIMAL)
				}
		);
		addCommand(backCommand);
		addCommand(saveCommand);
		setCommandListener(midlet);
		setItemStateListener(this);
	}
	

	public final void saveAlertMinutes() {
		// Item 1 is the alert-minutes TextField; parseInt throws NumberFormatException on empty or
		// fractional text such as "2.5", which DECIMAL input allows.
		int newMinutes = Integer.parseInt(((TextField) get(1)).getString());
		// Zero is accepted; a negative value throws the same exception type as unparsable text,
		// and Settings is then left unchanged.
		if (newMinutes >= 0)
			Settings.setLowBatteryAlertMinutes(newMinutes);
		else
			throw new NumberFormatException("Only positive or zero values are accepted");
	}
	
	public final void itemStateChanged(Item item) {
	}


}
