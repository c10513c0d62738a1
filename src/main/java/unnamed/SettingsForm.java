/*
 * Form for the power-meter settings, loaded from PowerModel and SensorSmoother.windowSize when it
 * is built and written back in handleCommand for the save command. Commands go to the listener
 * passed to the constructor, which has to call handleCommand for a save to happen.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements ItemStateListener {
    private static Command backCommand = new Command("Back", Command.BACK, 0);
    public static final Command saveCommand = new Command("Save", Command.OK, 1);
    private ChoiceGroup accelerometerChoice;
    private ChoiceGroup motionChoice;
    private TextField vehicleWeight;
    private TextField cyclistWeight;
    private TextField smoothFactor;
    private TextField frictionFactor;
    private TextField gradeFactor;
    private TextField gradeSensorFactor;
    private TextField accelerometerArray;

    /**
     * Does nothing; edits are read only when Save is handled.
     */
    public final void itemStateChanged(Item item) {
    }

    public SettingsForm(CommandListener listener) {
        super("Powermeter");
        // The stored power mode is used as the selected index, so it must lie in 0..2 or
        // setSelectedIndex throws.
        accelerometerChoice = new ChoiceGroup("Accelerometer", ChoiceGroup.EXCLUSIVE, new String[]{"OFF", "Power", "Cadence"}, new Image[]{null, null, null});
        accelerometerChoice.setSelectedIndex(PowerModel.getPowerMode(), true);
        append(accelerometerChoice);
        motionChoice = new ChoiceGroup("Motion mode", ChoiceGroup.EXCLUSIVE, new String[]{"Normal", "Idle (presentation)"}, new Image[]{null, null});
        // There are two entries, so the stored terrain type must be 0 or 1 for setSelectedIndex to
        // accept it.
        motionChoice.setSelectedIndex(PowerModel.getTerrainType(), true);
        append(motionChoice);
        cyclistWeight = new TextField("Cyclist weight, kg", String.valueOf(PowerModel.getRiderMass()), 10, TextField.NUMERIC);
        append(cyclistWeight);
        vehicleWeight = new TextField("Vehicle weight, kg", String.valueOf(PowerModel.getBikeMass()), 10, TextField.NUMERIC);
        append(vehicleWeight);
        smoothFactor = new TextField("Smooth Factor, 0..1", String.valueOf(PowerModel.getSmoothingFactor()), 10, TextField.DECIMAL);
        append(smoothFactor);
        // The labels differ from the setters: Friction Factor maps to the power offset, Grade
        // Factor to efficiency, and Grade Sensor Factor to the rolling factor.
        frictionFactor = new TextField("Friction Factor", String.valueOf(PowerModel.getPowerOffset()), 10, TextField.DECIMAL);
        append(frictionFactor);
        gradeFactor = new TextField("Grade Factor", String.valueOf(PowerModel.getEfficiency()), 10, TextField.DECIMAL);
        append(gradeFactor);
        gradeSensorFactor = new TextField("Grade Sensor Factor", String.valueOf(PowerModel.getRollingFactor()), 10, TextField.DECIMAL);
        append(gradeSensorFactor);
        accelerometerArray = new TextField("Accelerometer array", String.valueOf(SensorSmoother.windowSize), 10, TextField.NUMERIC);
        append(accelerometerArray);
        addCommand(backCommand);
        addCommand(saveCommand);
        setCommandListener(listener);
    }

    public final void handleCommand(Command command) {
        if (command == saveCommand) {
            // The selected index is stored as the power mode directly: 0 off, 1 power, 2 cadence,
            // which is the value CadenceForm shows as ON.
            PowerModel.setPowerMode((byte) accelerometerChoice.getSelectedIndex());
            PowerModel.setTerrainType((byte) motionChoice.getSelectedIndex());
            // Values are written in order with nothing caught, so text that fails to parse throws
            // at that point, leaving earlier settings changed and later ones untouched.
            PowerModel.setBikeMass(Integer.parseInt(vehicleWeight.getString()));
            PowerModel.setRiderMass(Integer.parseInt(cyclistWeight.getString()));
            PowerModel.setSmoothingFactor(Double.parseDouble(smoothFactor.getString()));
            PowerModel.setPowerOffset(Double.parseDouble(frictionFactor.getString()));
            PowerModel.setEfficiency(Double.parseDouble(gradeFactor.getString()));
            PowerModel.setRollingFactor(Double.parseDouble(gradeSensorFactor.getString()));
            // Written straight into the static field, so the new window size is shared class-wide.
            SensorSmoother.windowSize = Integer.parseInt(accelerometerArray.getString());
        }
    }
}
