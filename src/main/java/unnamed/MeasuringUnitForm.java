package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

/**
 * MeasuringUnitForm is a MIDP Form item that is used to allow the user to select which
 * speed units to use (KMh or MPh).
 */
public final class MeasuringUnitForm extends Form {
  public final Command backCommand = new Command("Back", Command.CANCEL, 0);
  public final Command saveCommand = new Command("Save", Command.OK, 0);

  public MeasuringUnitForm(CommandListener commandListener) {
    super("Measuring unit");
    ChoiceGroup choiceGroup = new ChoiceGroup("Measuring unit", ChoiceGroup.EXCLUSIVE,
            new String[]{"KMH", "MPH"}, new Image[]{null, null});

    // Units 0 selects KMH and 1 selects MPH. For any other value no flag is set, and the exclusive
    // group falls back to its first element.
    choiceGroup.setSelectedFlags(new boolean[]{Settings.getUnits() == 0, Settings.getUnits() == 1});
    this.append(choiceGroup);
    this.addCommand(this.backCommand);
    this.addCommand(this.saveCommand);
    this.setCommandListener(commandListener);
  }
}
