/*
 * Shows eight text fields filled from Settings getters and, in saveSettings, parses each field and
 * writes it back through the matching Settings setter. Commands go to the midlet, which decides
 * when to call saveSettings; the form ignores item changes. Fields are read by position 0 to 7, so
 * the item order in the constructor must match the get indexes in saveSettings.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import somo.phone.core.VeloComputerMidlet;

/**
 * Form that presents and edits sensor settings for a {@link VeloComputerMidlet} instance.
 *
 */
public final class SensorSettingsForm extends Form implements ItemStateListener {
	public final Command backCommand;
	public final Command saveCommand;

	private VeloComputerMidlet midlet;

	public SensorSettingsForm(VeloComputerMidlet midlet) {
		// Vc is the only ANY field, up to 30 characters, because its text goes to the
		// ThresholdTable constructor rather than a number parser.
		super("Sensor Settings", new Item[] {
			new TextField("V0",             String.valueOf(Settings.getScale()),        10, TextField.DECIMAL),
			new TextField("A0",             String.valueOf(Settings.getThreshold()),    10, TextField.DECIMAL),
			new TextField("Tsleep",         String.valueOf(Settings.getTimeout()),      10, TextField.DECIMAL),
			new TextField("Astop",          String.valueOf(Settings.getOffset()),       10, TextField.DECIMAL),
			new TextField("Vc",             String.valueOf(Settings.getModel().toString()), 30, TextField.ANY),
			new TextField("V0 prec",        String.valueOf(Settings.getFilterAlpha()),  10, TextField.DECIMAL),
			new TextField("Vc prec",        String.valueOf(Settings.getSmoothFactor()), 10, TextField.DECIMAL),
			new TextField("Sensor rate (msec)",  String.valueOf(Settings.getSampleInterval()), 10, TextField.DECIMAL)
		});

		this.midlet = midlet;
		backCommand = new Command("Back", Command.BACK, 0);
		saveCommand = new Command("Save", Command.OK, 0);

		addCommand(this.backCommand);
		addCommand(this.saveCommand);

		// The midlet receives Back and Save, so this form never reacts to its own commands.
		setCommandListener(midlet);
			
		setItemStateListener(this);
	}

	/** Persist form data to Settings and report success/failure. */
	public final boolean saveSettings() {

		// Each failing field shows its own error and the remaining fields are still saved.
		boolean isOk = true;

		// V0
		try {
			Settings.setScale(Float.parseFloat(((TextField) get(0)).getString()));
		} catch (Exception e) {
			// A failure clears isOk but does not stop: with two bad fields, two errors appear and
			// the valid fields are still stored, so a false result can follow a partial save.
			isOk = false;
			midlet.showError("Only numeric values are allowed for V0");
		}

		// A0
		try {
			Settings.setThreshold(Float.parseFloat(((TextField) get(1)).getString()));
		} catch (Exception e) {
			isOk = false;
			midlet.showError("Only numeric values are allowed for A0");
		}

		// integer value for Tsleep
		try {
			// Tsleep uses Integer.parseInt, so an entry such as "2.5", which the DECIMAL field
			// accepts, fails here and shows the integer error.
			Settings.setTimeout(Integer.parseInt(((TextField) get(2)).getString()));
		} catch (Exception e) {
			isOk = false;
			midlet.showError("Only integer values are allowed for Tsleep");
		}

		// Astop
		try {
			Settings.setOffset(Float.parseFloat(((TextField) get(3)).getString()));
		} catch (Exception e) {
			isOk = false;
			midlet.showError("Only numeric values are allowed for Astop");
		}

		// Validate and store Vc values
		try {
			// Any exception from the ThresholdTable constructor skips setModel, leaving the
			// previous model in place.
			Settings.setModel(new ThresholdTable(((TextField) get(4)).getString()));
		} catch (Exception e) {
			isOk = false;
			midlet.showError("Vc values should be numbers in ascending order.");
		}

		// V0 prec
		try {
			Settings.setFilterAlpha(Float.parseFloat(((TextField) get(5)).getString()));
		} catch (Exception e) {
			isOk = false;
			midlet.showError("Only numeric values are allowed for V0 prec");
		}

		// Vc prec
		try {
			Settings.setSmoothFactor(Float.parseFloat(((TextField) get(6)).getString()));
		} catch (Exception e) {
			isOk = false;
			midlet.showError("Only numeric values are allowed for Vc prec");
		}

		// integer value for sensor update rate
		try {
			Settings.setSampleInterval(Integer.parseInt(((TextField) get(7)).getString()));
		} catch (Exception e) {
			isOk = false;
			midlet.showError("Only integer values are allowed for Sensor rate");
		}

		// True only if all eight parsers and setters completed without throwing.
		return isOk;
	}

	/** No action on item state changes. */
	public final void itemStateChanged(Item item) {
	}
}
