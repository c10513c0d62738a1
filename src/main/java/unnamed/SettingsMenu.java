/*
 * Implicit settings list with eleven fixed entries whose selection goes to the given listener; the
 * entries at indices 5 and 6 carry the current sound and log state.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class SettingsMenu extends List {
  public static final Command backCommand = new Command("Back", Command.BACK, 0);

  public SettingsMenu(CommandListener listener) {
        super("Settings", List.IMPLICIT, new String[]{"Measuring unit", "Calibrate sensor", "Sensor settings", "Cadence", "Display", "Sound", "Log", "Data folder", "Sensor battery", "Master reset", "Powermeter"},
              new Image[]{null, null, null, null, null, null, null, null, null, null, null});
    this.addCommand(backCommand);
    // Replaces the plain texts "Sound" and "Log" with their state before the list is shown.
    this.updateItem(5);
    this.updateItem(6);
    this.setCommandListener(listener);
  }

  /**
   * Rebuilds the text for index 5 or 6 from Settings; any other index returns without change.
   */
  public final void updateItem(int idx) {
    String cmd;
    switch (idx) {
      case 5:
        cmd = "Sound " + (Settings.isSoundOn() ? "ON" : "OFF");
        break;
      case 6:
        cmd = "Log " + (Settings.isLogOn() ? "ON" : "OFF");
        break;
      default:
        return;
    }
    super.set(idx, cmd, null);
  }
}
