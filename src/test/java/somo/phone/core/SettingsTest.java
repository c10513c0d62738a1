/*
 * Walks the settings screens of one midlet in name order, starting from the settings menu that
 * start opens. t1 sets the data folder in the browser, t2 to t5 toggle sound and log and fill the
 * forms, t6 writes the settings and odometer, clears them in memory and calls startApp to check
 * they come back, and t7 unpairs and master-resets. Later tests rely on what earlier ones saved.
 */
package somo.phone.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.CadenceForm;
import unnamed.ConfirmAlert;
import unnamed.DataFolderForm;
import unnamed.FolderBrowser;
import unnamed.MainMenu;
import unnamed.MeasuringUnitForm;
import unnamed.PowerModel;
import unnamed.SensorData;
import unnamed.SensorSettingsForm;
import unnamed.Settings;
import unnamed.SettingsForm;
import unnamed.SettingsMenu;
import unnamed.SettingsStore;

/**
 * The settings screens, the data folder browser, sounds, master reset, unpair and what survives a
 * restart.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    static VeloComputerMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Phone.start();
        Phone.select(midlet, "Settings");
    }

    /** Back on the settings menu, past the info alert where this host still shows it. */
    static SettingsMenu backToSettings() throws Exception {
        // Waits a second, then dismisses a plain info alert; a ConfirmAlert is left for the
        // caller.
        Thread.sleep(1000);
        if (midlet.getCurrent() instanceof Alert && !(midlet.getCurrent() instanceof ConfirmAlert)) {
            Phone.dismiss(midlet);
        }
        return Phone.shown(midlet, SettingsMenu.class);
    }

    static void waitForEntry(FolderBrowser browser, String entry) throws Exception {
        Phone.waitFor(() -> java.util.Arrays.asList(Phone.entries(browser)).contains(entry));
    }

    @Test
    public void t1DataFolderIsChosenInTheBrowser() throws Exception {
        Phone.select(midlet, "Data folder");
        // Item 0 reads "Not selected" while no folder is set.
        assertEquals("Not selected", ((StringItem) Phone.shown(midlet, DataFolderForm.class).get(0)).getText());
        Phone.press(midlet, "Change");
        FolderBrowser browser = Phone.shown(midlet, FolderBrowser.class);
        // The browser fills its list on another thread, so every step waits for the entry it
        // needs.
        waitForEntry(browser, "data/");
        Phone.select(midlet, "data/");
        waitForEntry(browser, "..");
        Phone.press(midlet, "Create new");
        // Create new asks for a name on a plain Form; saving makes the folder under the data root.
        Form name = Phone.shown(midlet, Form.class);
        ((TextField) name.get(0)).setString("tones");
        Phone.press(midlet, "Save");
        waitForEntry(browser, "tones/");
        assertTrue(new File(Phone.root, "tones").isDirectory());
        // ".." from data/ goes up to the list titled "Root Folders".
        Phone.select(midlet, "..");
        Phone.waitFor(() -> browser.getTitle().equals("Root Folders"));
        Phone.select(midlet, "data/");
        waitForEntry(browser, "tones/");
        // Set takes the folder being browsed and stores it as a file URL.
        Phone.press(midlet, "Set");
        DataFolderForm form = Phone.shown(midlet, DataFolderForm.class);
        assertEquals("data/", ((StringItem) form.get(0)).getText());
        assertEquals("file:///data/", Settings.getDataFolder());
        Phone.press(midlet, "Back");
        Phone.shown(midlet, SettingsMenu.class);
    }

    @Test
    public void t2SoundOnListsTheTonesFoundInTheDataFolder() throws Exception {
        // Empty files with clip names, put in the data folder chosen in t1.
        for (String tone : new String[] { "idle.wav", "sleep.wav", "coasting1.mp3" }) {
            new File(Phone.root, tone).createNewFile();
        }
        Phone.select(midlet, "Sound OFF");
        // Sound ON shows an alert listing each clip; dismiss returns its text.
        String tones = Phone.dismiss(midlet);
        // This host's media Manager plays none of the types the clips are given.
        assertTrue(tones, tones.startsWith("sleep missing\nidle missing\naccelerate missing\ndecelerate missing\ncoasting1 missing"));
        assertTrue(Settings.isSoundOn());
        assertEquals("Sound ON", Phone.entries(Phone.shown(midlet, SettingsMenu.class))[5]);
        // Selecting the entry again turns sound off.
        Phone.select(midlet, "Sound ON");
        assertFalse(Settings.isSoundOn());
    }

    @Test
    public void t3UnitDisplayAndLogAreSet() throws Exception {
        Phone.select(midlet, "Measuring unit");
        ((ChoiceGroup) Phone.shown(midlet, MeasuringUnitForm.class).get(0)).setSelectedIndex(1, true);
        Phone.press(midlet, "Save");
        assertEquals(1, Settings.getUnits());
        Phone.select(midlet, "Log OFF");
        assertTrue(Settings.isLogOn());
        // Log OFF turns logging on and stores it: with the flag cleared in memory, loadSettings
        // reads it back as on.
        Settings.setLogOn(false);
        new SettingsStore().loadSettings();
        assertTrue(Settings.isLogOn());
        Phone.select(midlet, "Display");
        Phone.shown(midlet, Form.class);
        // Saving the display form unchanged stores layout 3.
        Phone.press(midlet, "Save");
        assertEquals(3, Settings.getDisplayLayout());
        Phone.shown(midlet, SettingsMenu.class);
    }

    @Test
    public void t4SensorSettingsFieldsShowTheirErrors() throws Exception {
        // Each case gives a field index, the text typed into it and the alert it must raise: V0
        // empty, Tsleep a decimal, the Vc list out of order, Sensor rate a decimal.
        String[][] cases = { { "0", "", "Only numeric values are allowed for V0" },
                { "2", "5.5", "Only integer values are allowed for Tsleep" },
                { "4", "18 10", "Vc values should be numbers in ascending order." },
                { "7", "0.5", "Only integer values are allowed for Sensor rate" } };
        for (String[] bad : cases) {
            // Back after each alert returns to the menu, and the next case opens the form again.
            Phone.select(midlet, "Sensor settings");
            SensorSettingsForm form = Phone.shown(midlet, SensorSettingsForm.class);
            ((TextField) form.get(Integer.parseInt(bad[0]))).setString(bad[1]);
            Phone.press(midlet, "Save");
            assertEquals(bad[2], Phone.dismiss(midlet));
            Phone.press(midlet, "Back");
            Phone.shown(midlet, SettingsMenu.class);
        }
        Phone.select(midlet, "Sensor settings");
        ((TextField) Phone.shown(midlet, SensorSettingsForm.class).get(7)).setString("400");
        Phone.press(midlet, "Save");
        Phone.shown(midlet, SettingsMenu.class);
        assertEquals(400, Settings.getSampleInterval());
        assertEquals(10000, Settings.getTimeout());
        assertEquals("10.0 18.0 25.0", Settings.getModel().toString());
    }

    @Test
    public void t5CadenceAndPowermeterFormsSave() throws Exception {
        Phone.select(midlet, "Cadence");
        CadenceForm cadence = Phone.shown(midlet, CadenceForm.class);
        ((TextField) cadence.get(1)).setString("95 80");
        ((TextField) cadence.get(2)).setString("2");
        Phone.press(midlet, "Save");
        Phone.shown(midlet, SettingsMenu.class);
        assertEquals("80 95", Settings.getCadenceZones().toString());
        // After saving, the smoothing reads 0.5 and the power mode 2.
        assertEquals(0.5f, unnamed.DominantAxis.getSmoothing(), 0f);
        assertEquals(2, PowerModel.getPowerMode());

        Phone.select(midlet, "Powermeter");
        SettingsForm power = Phone.shown(midlet, SettingsForm.class);
        ((ChoiceGroup) power.get(0)).setSelectedIndex(0, true);
        ((TextField) power.get(2)).setString("80");
        Phone.press(midlet, "Save");
        Phone.shown(midlet, SettingsMenu.class);
        assertEquals(0, PowerModel.getPowerMode());
        assertEquals(80, PowerModel.getRiderMass());
    }

    @Test
    public void t6SettingsAndOdometerSurviveARestart() throws Exception {
        // The odometer and a sensor URL are set, then writeSettings stores them with the rest.
        SensorData.setDistance(1234.5f);
        midlet.setConnectionUrl("btspp://0B1000000000:1");
        midlet.writeSettings();
        // Clearing Settings, the rider mass and the distance in memory leaves only a reload to
        // bring them back.
        Settings.reset();
        PowerModel.setRiderMass(70);
        SensorData.setDistance(0);
        midlet.startApp();
        // The data folder coming back shows that startApp has reloaded the settings.
        Phone.waitFor(() -> Settings.getDataFolder() != null);
        MainMenu menu = Phone.shown(midlet, MainMenu.class);
        // A remembered URL makes entry 1 "Unpair Sensor".
        assertEquals("Unpair Sensor", Phone.entries(menu)[1]);
        assertEquals(1, Settings.getUnits());
        assertEquals(400, Settings.getSampleInterval());
        assertEquals("file:///data/", Settings.getDataFolder());
        assertTrue(Settings.isLogOn());
        assertEquals(80, PowerModel.getRiderMass());
        // The odometer comes back too, along with the values saved in t1, t3, t4 and t5.
        assertEquals(1234.5f, SensorData.getDistance(), 0f);
    }

    @Test
    public void t7UnpairAndMasterResetAskFirst() throws Exception {
        // Unpair asks first; Yes forgets the sensor and the first entry goes back to "Find
        // Sensor".
        Phone.select(midlet, "Unpair Sensor");
        Phone.shown(midlet, ConfirmAlert.class);
        Phone.press(midlet, "Yes");
        MainMenu menu = Phone.shown(midlet, MainMenu.class);
        Phone.waitFor(() -> "Find Sensor".equals(menu.getString(0)));

        Phone.select(midlet, "Settings");
        Phone.select(midlet, "Master reset");
        Phone.shown(midlet, ConfirmAlert.class);
        // No changes nothing, so units is still 1 from t3.
        Phone.press(midlet, "No");
        backToSettings();
        assertEquals(1, Settings.getUnits());
        Phone.select(midlet, "Master reset");
        Phone.shown(midlet, ConfirmAlert.class);
        // Yes restores units 0, clears the odometer and turns sound and log off, as entries 5 and
        // 6 show.
        Phone.press(midlet, "Yes");
        SettingsMenu settings = backToSettings();
        assertEquals(0, Settings.getUnits());
        assertEquals(0f, SensorData.getDistance(), 0f);
        assertArrayEquals(new String[] { "Sound OFF", "Log OFF" },
                java.util.Arrays.copyOfRange(Phone.entries(settings), 5, 7));
        // The display is chosen by screen size again, also after a restart.
        midlet.startApp();
        assertEquals(0, Settings.getDisplayLayout());
    }
}
