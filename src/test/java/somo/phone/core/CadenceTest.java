/*
 * Rides in cadence-only mode with a cadence of 90 set by system property: answers the first prompt
 * with Later, turns log and sound on, then checks the shown cadence, the two-second sound pause,
 * one CSV log whose last row carries about 90 rpm, and Exit back to the menu.
 */
package somo.phone.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import unnamed.ConfirmAlert;
import unnamed.DominantAxis;
import unnamed.MainMenu;
import unnamed.RideCanvas;
import unnamed.SensorData;
import unnamed.Settings;

/**
 * Cadence only: the ride screen without Bluetooth, the cadence from the accelerometer stand-in.
 */
public class CadenceTest {

    @Test
    public void cadenceOnlyShowsTheCadenceLogsItAndAsksForTheZoneClip() throws Exception {
        // Set before the host starts, so it is in place when the midlet first runs.
        System.setProperty("sensor.cadence", "90");
        VeloComputerMidlet midlet = Phone.start();
        Phone.select(midlet, "Cadence only");
        // The first entry into Cadence only asks a question; Later returns to the menu.
        Phone.shown(midlet, ConfirmAlert.class);
        Phone.press(midlet, "Later");
        // Log ON, sound ON, with the data folder the browser would set.
        Settings.setDataFolder("file:///data/");
        Phone.select(midlet, "Settings");
        Phone.select(midlet, "Log OFF");
        Phone.select(midlet, "Sound OFF");
        // Sound ON brings an alert listing the tones; dismissing it returns to the settings menu.
        Phone.dismiss(midlet);
        Phone.press(midlet, "Back");
        Phone.select(midlet, "Cadence only");

        Phone.shown(midlet, RideCanvas.class);
        // The dominant axis value must settle within 3 of the 90 set above.
        Phone.waitFor(() -> Math.abs(DominantAxis.getDominantValue() - 90) < 3);
        // Reaching zone 2 (80 to 94 rpm) asks for its clip; the mode sounds pause for two seconds.
        Phone.waitFor(() -> !Settings.isSoundOn());
        Phone.waitFor(() -> Settings.isSoundOn());

        Phone.press(midlet, "Start");
        Phone.waitFor(() -> SensorData.getMovingTime() > 2000);
        Phone.press(midlet, "Stop");
        // Exactly one .csv in the data folder: the log written between Start and Stop.
        File[] logs = Phone.root.listFiles((dir, name) -> name.endsWith(".csv"));
        assertEquals(1, logs.length);
        List<String> lines = Files.readAllLines(logs[0].toPath());
        assertTrue(lines.size() >= 4);
        String[] fields = lines.get(lines.size() - 1).split(",");
        // The fifth column of the newest row holds the cadence, allowed 3 either side of 90.
        assertEquals(90, Float.parseFloat(fields[4]), 3);

        Phone.press(midlet, "Exit");
        Phone.shown(midlet, MainMenu.class);
    }
}
