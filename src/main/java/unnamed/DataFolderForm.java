package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

import somo.phone.core.VeloComputerMidlet;

/**
 * Shows the current data folder. In debug mode it adds a two-option choice that drives
 * Settings.setExternalSounds.
 */
public final class DataFolderForm extends Form implements ItemStateListener {
    /**
     * Shared by every instance; it stays 2 until setCaller changes it.
     */
    private static int caller = 2;
    public static final Command backCommand = new Command("Back", Command.BACK, 1);
    public static final Command changeCommand = new Command("Change", Command.SCREEN, 0);
    private final VeloComputerMidlet midlet;

    public static int getCaller() {
        return caller;
    }

    public static void setCaller(int caller) {
        DataFolderForm.caller = caller;
    }

    public DataFolderForm(VeloComputerMidlet midlet) {
        super("Data Folder");
        this.midlet = midlet;
        // Shows "Not selected" when no folder is set, so the prefix test below never sees null.
        String dataFolder = Settings.getDataFolder() != null ? Settings.getDataFolder() : "Not selected";
        if (dataFolder.startsWith("file:///")) {
            dataFolder = dataFolder.substring("file:///".length());
        }
        StringItem folderItem = new StringItem("Current Folder\n ", dataFolder, Item.HYPERLINK);
        this.append(folderItem);
        if (VeloComputerMidlet.isDebugMode()) {
            ChoiceGroup rbSound = new ChoiceGroup("Sounds", ChoiceGroup.EXCLUSIVE, new String[]{"Internal", "External"}, new Image[]{null, null});
            rbSound.setSelectedIndex(Settings.isExternalSounds() ? 1 : 0, true);
            this.append(rbSound);
        }
        this.addCommand(changeCommand);
        this.addCommand(backCommand);
        if (VeloComputerMidlet.isDebugMode()) {
            this.setItemStateListener(this);
        }
    }

    @Override
    public final void itemStateChanged(Item item) {
        // Index 1 holds the choice group only in debug mode, because it is appended right after
        // the folder item; outside debug mode no listener is registered at all.
        if (VeloComputerMidlet.isDebugMode() && item == this.get(1)) {
            ChoiceGroup choice = (ChoiceGroup)item;
            int option = choice.getSelectedIndex();
            // Option 0 is "Internal" and maps to false; any other index, here only 1 ("External"),
            // maps to true.
            if (option == 0) {
                Settings.setExternalSounds(false);
            } else {
                Settings.setExternalSounds(true);
            }
            this.midlet.writeSettings();
        }
    }
}
