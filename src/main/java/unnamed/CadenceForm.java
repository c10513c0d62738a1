/*
 * Form for the cadence settings: an on/off choice, a zone list and a smoothing parameter, loaded
 * from PowerModel, Settings and DominantAxis when it is built. The midlet is its command listener,
 * and handleCommand writes the fields back only for the save command.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import somo.phone.core.VeloComputerMidlet;

public final class CadenceForm extends Form implements ItemStateListener {
    private static Command backCommand = new Command("Back", Command.BACK, 0);
    public static final Command saveCommand = new Command("Save", Command.OK, 1);
    private ChoiceGroup cadenceChoice;
    private TextField zonesField;
    private TextField smoothingField;
    private VeloComputerMidlet midlet;

    /**
     * Does nothing; edits take effect only when Save is handled.
     */
    public final void itemStateChanged(Item item) {
    }

    public CadenceForm(VeloComputerMidlet midlet) {
        super("Cadence");
        this.midlet = midlet;
        cadenceChoice = new ChoiceGroup("Cadence", ChoiceGroup.EXCLUSIVE, new String[]{"ON", "OFF"}, new Image[]{null, null});
        // ON is shown only for power mode 2, so modes 0 and 1 both show OFF.
        cadenceChoice.setSelectedIndex(PowerModel.getPowerMode() == 2 ? 0 : 1, true);
        append(cadenceChoice);
        zonesField = new TextField("Zones", Settings.getCadenceZones().toString(), 30, TextField.ANY);
        append(zonesField);
        smoothingField = new TextField("Smoothing parameter", String.valueOf(DominantAxis.getSmoothing()), 10, TextField.DECIMAL);
        append(smoothingField);
        addCommand(backCommand);
        addCommand(saveCommand);
        setCommandListener(midlet);
    }

    public final void handleCommand(Command command) {
        if (command == saveCommand) {
            // Saving OFF stores mode 0, so a stored mode 1 is replaced even if only the zones were
            // edited.
            PowerModel.setPowerMode(cadenceChoice.getSelectedIndex() == 0 ? (byte) 2 : (byte) 0);
            float smoothing = Float.parseFloat(smoothingField.getString());
            // Both ends are inclusive. An out-of-range value keeps the old smoothing, and the save
            // still goes on to the zones.
            if (smoothing >= 0.0f && smoothing <= 1.0f) {
                DominantAxis.setSmoothing(Float.parseFloat(smoothingField.getString()));
            } else {
                midlet.showError("Smoothing parameter must be a number within [0..1]");
            }
            try {
                // Any exception from building the zones keeps the old zones and shows an error;
                // the power mode and smoothing set above stay saved.
                Settings.setCadenceZones(new CadenceZones(zonesField.getString()));
            } catch (Exception e) {
                midlet.showError("Zones values should be positive integer numbers in ascending order.");
            }
        }
    }
}
