/*
 * Runs a whole Bluetooth session on BlueCove's emulated stack: an emulator server in this JVM, the
 * wheel sensor as a child JVM reporting 20 km/h on a 1500 mm wheel, and the midlet. The tests run
 * in name order and share the midlet and the sensor process: t1 pairs, rides and disconnects, t2
 * reconnects and calibrates, leaving the ride screen for t3, and t4 kills and restarts the sensor.
 */
package somo.phone.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.intel.bluetooth.emu.EmuServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.BatteryAlertForm;
import unnamed.CalibrationForm;
import unnamed.ConfirmAlert;
import unnamed.EvaluationAlert;
import unnamed.DeviceSearchScreen;
import unnamed.MainMenu;
import unnamed.RideCanvas;
import unnamed.SensorData;
import unnamed.SettingsMenu;
import unnamed.Settings;

/**
 * Find Sensor, ride and disconnect over BlueCove's in-process emulated radio, with the wheel
 * sensor stand-in on a second stack.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RideTest {

    static VeloComputerMidlet midlet;
    static Process sensor;

    @BeforeClass
    public static void start() throws Exception {
        // Set before EmuServer starts so this JVM's stack uses the emulator too; the sensor gets
        // the same values on its command line.
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        EmuServer.main(new String[0]);
        sensor = Phone.sensor("-Dsensor.speed=20", "-Dsensor.wheel=1500");
        midlet = Phone.start();
    }

    @AfterClass
    public static void stop() {
        // Kills whichever sensor process is current, including the one t4 starts.
        sensor.destroy();
    }

    /** Find Sensor (after the Data Folder question), service search, connect: the ride screen. */
    static RideCanvas findAndConnect() throws Exception {
        Phone.select(midlet, "Find Sensor");
        // The first Find Sensor asks the Data Folder question; after Later, the second Find Sensor
        // starts the search.
        Phone.shown(midlet, ConfirmAlert.class);
        Phone.press(midlet, "Later");
        Phone.select(midlet, "Find Sensor");
        DeviceSearchScreen search = Phone.shown(midlet, DeviceSearchScreen.class);
        // The title turns to "Devices" once the search has listed what it found; entry 0 is then
        // picked.
        Phone.waitFor(() -> "Devices".equals(search.getTitle()));
        Phone.select(midlet, search.getString(0));
        return Phone.shown(midlet, RideCanvas.class);
    }

    @Test
    public void t1FindsSensorRidesAndDisconnects() throws Exception {
        RideCanvas ride = findAndConnect();
        // Keys switch the display modes; '*' shows the raw sensor screen.
        Method key = RideCanvas.class.getDeclaredMethod("keyPressed", int.class);
        key.setAccessible(true);
        key.invoke(ride, (int) '*');
        assertEquals(2, RideCanvas.displayMode);
        key.invoke(ride, (int) '#');
        assertEquals(1, RideCanvas.displayMode);
        key.invoke(ride, (int) '2');
        assertEquals(0, RideCanvas.displayMode);
        // The sensor measures with the circumference the midlet set (660 mm) on a 1500 mm wheel.
        Phone.waitFor(() -> Math.abs(SensorData.getSpeed() - 20f * 660 / 1500) < 0.3f);
        float odometer = SensorData.getDistance();
        // The odometer must grow by more than 1 past its value here, so packets keep arriving.
        Phone.waitFor(() -> SensorData.getDistance() > odometer + 1);

        // Settings and back: polling resumes. Log ON, with the data folder the browser would set.
        Settings.setDataFolder("file:///data/");
        Phone.press(midlet, "Settings");
        // A rider takes longer than a sample interval, so the last data request is answered.
        Thread.sleep(1000);
        Phone.select(midlet, "Log OFF");
        // Coming back must restart polling: the distance grows by more than 1 again.
        Phone.press(midlet, "Back");
        Phone.shown(midlet, RideCanvas.class);
        float later = SensorData.getDistance();
        Phone.waitFor(() -> SensorData.getDistance() > later + 1);

        Phone.press(midlet, "Start");
        // Recording needs over 1.5 s of moving time and over 1 m moved; an average above 6 km/h
        // fits the 8.8 km/h reported.
        Phone.waitFor(() -> SensorData.getMovingTime() > 1500 && SensorData.getMovingDistance() > 1);
        assertTrue(SensorData.getAverageSpeed() > 6);
        Phone.press(midlet, "Stop");
        assertFalse(SensorData.isRecording());
        // Log names are twelve digits plus .csv, and only one such file may exist.
        File[] logs = Phone.root.listFiles((dir, name) -> name.matches("\\d{12}\\.csv"));
        assertEquals(1, logs.length);
        java.util.List<String> lines = Files.readAllLines(logs[0].toPath());
        assertTrue(lines.get(0).startsWith("Time (ms), Distance (m), Speed (km/h)"));
        assertTrue(lines.size() >= 3);
        Thread.sleep(1000);
        // A second later the line count is unchanged, so Stop ended the logging.
        assertEquals(lines.size(), Files.readAllLines(logs[0].toPath()).size());
        Phone.press(midlet, "Reset");
        // Reset clears the trip's moving time.
        assertEquals(0, SensorData.getMovingTime());

        Phone.press(midlet, "Disconnect");
        MainMenu menu = Phone.shown(midlet, MainMenu.class);
        // The first entry becomes "Connect to" only after the menu appears, so the test waits for
        // it before checking all six entries.
        Phone.waitFor(() -> menu.getString(0).startsWith("Connect to "));
        assertArrayEquals(new String[] { "Connect to " + Phone.sensorName, "Unpair Sensor", "Cadence only",
                "Settings", "Help", "About" }, Phone.entries(menu));
        assertFalse(midlet.isConnected());
        // The Later answer was stored, which is why the second Find Sensor went straight to the
        // search.
        assertTrue(Settings.isDataFolderAsked());
    }

    @Test
    public void t2ShowsBatteryCalibratesTheWheelAndSavesATypedSize() throws Exception {
        // Reconnects through the remembered sensor, with no new search.
        Phone.select(midlet, "Connect to " + Phone.sensorName);
        Phone.shown(midlet, RideCanvas.class);
        Phone.press(midlet, "Settings");
        // A rider takes longer than a sample interval, so the last data request is answered.
        Thread.sleep(1000);
        // Item 0 of the battery form shows 700 of the 900 mV span, 77.8%, as 77%.
        Phone.select(midlet, "Sensor battery");
        // The stand-in's 4000 mV on the 3300..4200 mV scale.
        assertEquals("77%", ((StringItem) Phone.shown(midlet, BatteryAlertForm.class).get(0)).getText());
        Phone.press(midlet, "Back");
        Phone.select(midlet, "Calibrate sensor");
        CalibrationForm form = Phone.shown(midlet, CalibrationForm.class);
        // Riding the 10.97 m preset at 20 km/h takes 1975 ms.
        Phone.press(midlet, "Start");
        // 10.97 m at 20 / 3.6 = 5.56 m/s takes about 1.975 s.
        Thread.sleep(1975);
        Phone.press(midlet, "Stop");
        // The new circumference is set after Stop on another thread, so the test waits for it to
        // leave 660.
        Phone.waitFor(() -> Settings.getWheelCircumference() != 660);
        int wheel = Settings.getWheelCircumference();
        // The wheel is 660 × 10.97 over the distance measured with 660, rounded up; the sensor
        // reports 660/1500 of the true distance, so about 1500 results, and 1400 to 1600 allows
        // for timing.
        assertEquals((int) Math.ceil(660 * 10.97f / SensorData.getSampleDistance()), wheel);
        assertTrue("wheel " + wheel, wheel > 1400 && wheel < 1600);
        // Item 3 shows the computed size; item 4 is the field for a typed size.
        assertEquals(String.valueOf(wheel), ((StringItem) form.get(3)).getText());

        ((TextField) form.get(4)).setString("2001");
        Phone.press(midlet, "Save");
        // 2001 is refused with an alert, and the computed size stays in Settings.
        assertTrue(Phone.dismiss(midlet).startsWith("Incorrect data."));
        Phone.shown(midlet, CalibrationForm.class);
        assertEquals(wheel, Settings.getWheelCircumference());
        ((TextField) form.get(4)).setString("1500");
        // 1500 is accepted: Save returns to the settings menu and stores it.
        Phone.press(midlet, "Save");
        Phone.shown(midlet, SettingsMenu.class);
        assertEquals(1500, Settings.getWheelCircumference());

        // The sensor now measures with the true circumference.
        Phone.press(midlet, "Back");
        Phone.shown(midlet, RideCanvas.class);
        // With 1500 the sensor reports the true 20 km/h.
        Phone.waitFor(() -> Math.abs(SensorData.getSpeed() - 20) < 0.3f);
    }

    @Test
    public void t3EvaluationAlertInterruptsAndResumes() throws Exception {
        RideCanvas ride = Phone.shown(midlet, RideCanvas.class);
        // Reaches the alert's static instance and its private trialTimer by reflection, then calls
        // the timer's expire directly instead of waiting.
        Field instance = EvaluationAlert.class.getDeclaredField("instance");
        instance.setAccessible(true);
        EvaluationAlert alert = (EvaluationAlert) instance.get(null);
        Field timer = EvaluationAlert.class.getDeclaredField("trialTimer");
        timer.setAccessible(true);
        Method expire = timer.getType().getDeclaredMethod("expire");
        expire.setAccessible(true);
        // The two minutes of the trial timer are up.
        expire.invoke(timer.get(alert));
        assertEquals("Evaluation copy", Phone.shown(midlet, EvaluationAlert.class).getTitle());
        alert.commandAction(Alert.DISMISS_COMMAND, alert);
        // Dismissing must bring back the same RideCanvas object, not a new one.
        assertTrue(Phone.shown(midlet, RideCanvas.class) == ride);
    }

    @Test
    public void t4ClosingTheSensorReturnsToTheMenu() throws Exception {
        Phone.shown(midlet, RideCanvas.class);
        // Killing the sensor process ends the link; the midlet returns to the menu and drops its
        // connection.
        sensor.destroy();
        MainMenu menu = Phone.shown(midlet, MainMenu.class);
        Phone.waitFor(() -> !midlet.isConnected());
        // The menu stays past the data request that the last packet scheduled.
        Thread.sleep(4 * Settings.getSampleInterval());
        assertTrue(midlet.getCurrent() == menu);
        String name = Phone.sensorName;
        // The emulated radio takes a device silent for 12 s as gone; until then a connect waits.
        Thread.sleep(13000);
        // With the sensor down, each Connect to tries anew, fails and is forgotten.
        for (int i = 0; i < 2; i++) {
            Phone.select(midlet, "Connect to " + name);
            // Each attempt is over once the connection listener is cleared.
            Phone.waitFor(() -> midlet.getConnectionListener() == null);
            // This host may show the menu over the "Open failed" alert.
            Thread.sleep(1000);
            if (midlet.getCurrent() instanceof Alert) {
                assertTrue(Phone.dismiss(midlet).startsWith("Open failed: "));
            }
            Phone.shown(midlet, MainMenu.class);
        }
        sensor = Phone.sensor("-Dsensor.speed=20", "-Dsensor.wheel=1500");
        // The restarted sensor must report the same name, so the remembered "Connect to" entry
        // still reaches it.
        assertEquals(name, Phone.sensorName);
        Phone.select(midlet, "Connect to " + name);
        Phone.shown(midlet, RideCanvas.class);
        // The ride screen can show before isConnected turns true, so the test waits for it.
        Phone.waitFor(() -> midlet.isConnected());
    }
}
