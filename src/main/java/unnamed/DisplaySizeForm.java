/*
 * Shows a single-choice form with one resolution entry; Save switches the live layout to code 3
 * through LayoutManager and stores the same code in Settings.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Lets the user select the display size (resolution).
 */
public final class DisplaySizeForm extends Form implements ItemStateListener {

  private ChoiceGroup sizeChoice;
  
  /**
   * Both commands are static, so a shared listener can match them by identity without a form
   * reference.
   */
  public static final Command backCommand =
    new Command("Back", Command.BACK, 0);

  public static final Command saveCommand =
    new Command("Save", Command.OK, 1);

  public DisplaySizeForm(final CommandListener listener) {
    super("Select Display Size");

    sizeChoice = new ChoiceGroup(null,
                         ChoiceGroup.EXCLUSIVE,
                         new String[] { "240x320"}, new Image[] { null });
    // Preselects the only entry, so the exclusive choice never starts with nothing chosen.
    sizeChoice.setSelectedIndex(0, true);

    append(sizeChoice);
    addCommand(backCommand);
    addCommand(saveCommand);
    setCommandListener(listener);
  }

  /**
   * Only saveCommand acts here; any other command passed in, including backCommand, is ignored.
   */
  public void handleCommand(final Command command) {
    if (command == saveCommand) {
      sizeChoice.getSelectedIndex();
      LayoutManager.selectLayout((byte) 3);

      sizeChoice.getSelectedIndex();
      Settings.setDisplayLayout((byte) 3);
    }
  }

  public void itemStateChanged(Item item) {
    /** Nothing to do **/
  }
}
