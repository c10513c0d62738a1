/*
 * Plays the sensor's side of the session by hand: the midlet is pointed at a loopback socket, and
 * each test reads the midlet's requests, sends packets and checks its answers and state. The tests
 * run in name order over one socket, so each starts with the request the previous one left
 * pending.
 */
package somo.phone.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BatteryAlertForm;
import unnamed.CalibrationForm;
import unnamed.DisplayPanel;
import unnamed.RideCanvas;
import unnamed.SensorData;
import unnamed.Settings;

/**
 * The rules of the sensor session, against a peer the test scripts, on a loopback socket.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionRulesTest {

    static VeloComputerMidlet midlet;
    static InputStream fromMidlet;
    static OutputStream toMidlet;

    @BeforeClass
    public static void connect() throws Exception {
        midlet = Phone.start();
        ServerSocket server = new ServerSocket(0);
        // urlDiscovered runs on another thread so this one is free to accept the connection.
        new Thread(() -> midlet.urlDiscovered("socket://localhost:" + server.getLocalPort(), "Bench")).start();
        Socket peer = server.accept();
        fromMidlet = peer.getInputStream();
        toMidlet = peer.getOutputStream();
        Phone.shown(midlet, RideCanvas.class);
    }

    /** The next request the midlet sends: a tag up to its '>', or one letter. */
    static String read() throws Exception {
        StringBuilder request = new StringBuilder().append((char) fromMidlet.read());
        // Requests starting with 's' run up to a closing '>', like "se|660>"; any other byte is a
        // one-letter request such as "c", "v" or "b".
        while (request.charAt(0) == 's' && request.charAt(request.length() - 1) != '>') {
            request.append((char) fromMidlet.read());
        }
        return request.toString();
    }

    static void send(String message) throws Exception {
        toMidlet.write(message.getBytes());
        toMidlet.flush();
    }

    static long timerThreads() {
        // java.util.Timer names its threads Timer-0, Timer-1 and so on, so this counts the live
        // timers in the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void t1HandshakeSendsTheWheelTwiceThenAsksForDataAndBattery() throws Exception {
        // The midlet sends the wheel size 660 and waits for it to be echoed, twice, before asking
        // for data and battery.
        assertEquals("se|660>", read());
        send("se|660>");
        assertEquals("se|660>", read());
        send("se|660>");
        // "c" and "v" may come in either order, so they are compared as sets.
        assertEquals(new HashSet<>(Arrays.asList("c", "v")), new HashSet<>(Arrays.asList(read(), read())));
        send("v4000|27|170>");
        send("cp|2.5|500>");
        // 2.5 m in 500 ms is 5 m/s, which is 18 km/h.
        Phone.waitFor(() -> SensorData.getSpeed() == 18f);
        // The next request comes one sample interval after a data packet.
        long answered = System.currentTimeMillis();
        assertEquals("c", read());
        // The clock starts only once the speed is seen, so the true gap is at least the 400 ms
        // measured.
        assertTrue(System.currentTimeMillis() - answered >= 400);
    }

    @Test
    public void t2BadOrTooFastPacketsAskAgainAndStayOutOfTheTotals() throws Exception {
        float odometer = SensorData.getDistance();
        // A non-numeric distance is dropped and answered with another data request.
        send("cp|x|500>");
        assertEquals("c", read());
        // 100 m in one second is 360 km/h.
        send("cp|100|1000>");
        assertEquals("c", read());
        // Neither the bad nor the too-fast packet reached the odometer.
        assertEquals(odometer, SensorData.getDistance(), 0f);
        send("cp|2.5|500>");
        assertEquals("c", read());
        // Only the valid packet adds its 2.5 m.
        assertEquals(odometer + 2.5f, SensorData.getDistance(), 0.001f);
        // Every data request runs on the session's one timer.
        long timers = timerThreads();
        for (int i = 0; i < 5; i++) {
            send("cp|2.5|500>");
            assertEquals("c", read());
        }
        // Five more request cycles start no new Timer thread.
        assertTrue(timerThreads() <= timers);
    }

    @Test
    public void t3LowVoltageBlinksTheBatteryIcon() throws Exception {
        // batteryIconEnabled is a private static field, read by reflection with a null target.
        Field icon = DisplayPanel.class.getDeclaredField("batteryIconEnabled");
        icon.setAccessible(true);
        assertFalse(icon.getBoolean(null));
        // A battery packet of 3320 mV, then a data packet, switch the icon on.
        send("v3320|27|170>");
        send("cp|2.5|500>");
        Phone.waitFor(() -> icon.getBoolean(null));
        assertEquals("c", read());
        // The alert lasts five seconds.
        Phone.waitFor(() -> !icon.getBoolean(null));
    }

    @Test
    public void t4WatchdogRestartsTheSensorWhenNoPacketCame() throws Exception {
        // After two watchdog runs the midlet sends "b", then a fresh "c".
        midlet.runWatchdog();
        midlet.runWatchdog();
        assertEquals("b", read());
        assertEquals("c", read());
        // Once a packet raises the count, a single run sends only "c".
        int packets = midlet.getPacketCount();
        send("cp|2.5|500>");
        Phone.waitFor(() -> midlet.getPacketCount() != packets);
        midlet.runWatchdog();
        assertEquals("c", read());
    }

    @Test
    public void t5CalibrationOutsideItsBoundsIsRefused() throws Exception {
        Phone.press(midlet, "Settings");
        Thread.sleep(1000);
        Phone.select(midlet, "Calibrate sensor");
        CalibrationForm form = Phone.shown(midlet, CalibrationForm.class);
        // Start is followed by a data request, read here before the packet is sent.
        Phone.press(midlet, "Start");
        assertEquals("c", read());
        send("cp|2.5|500>");
        Phone.press(midlet, "Stop");
        assertEquals("c", read());
        // 1 m over the 10.97 m preset would be a 7241 mm wheel.
        send("cp|1|1000>");
        // 7241 mm lies above the 2001 that Save refuses, so the result is refused and 660 stays.
        assertEquals("Incorrect result.\nPlease, try again.", Phone.dismiss(midlet));
        assertEquals(660, Settings.getWheelCircumference());
        // 49, empty and 2001 are each refused with an "Incorrect data." alert, and 660 stays.
        for (String size : new String[] { "49", "", "2001" }) {
            ((TextField) form.get(4)).setString(size);
            Phone.press(midlet, "Save");
            assertTrue(Phone.dismiss(midlet).startsWith("Incorrect data."));
        }
        assertEquals(660, Settings.getWheelCircumference());
    }

    @Test
    public void t6BatteryAlertMinutesMustBeZeroOrMore() throws Exception {
        // Back from the calibration form leads to the settings menu.
        Phone.press(midlet, "Back");
        Phone.select(midlet, "Sensor battery");
        BatteryAlertForm form = Phone.shown(midlet, BatteryAlertForm.class);
        // Negative or empty minutes are refused; 0 is accepted, and the voltage limit stays 3300.
        for (String minutes : new String[] { "-1", "" }) {
            ((TextField) form.get(1)).setString(minutes);
            Phone.press(midlet, "Save");
            assertTrue(Phone.dismiss(midlet).startsWith("Incorrect data."));
        }
        ((TextField) form.get(1)).setString("0");
        Phone.press(midlet, "Save");
        assertEquals(0, Settings.getLowBatteryAlertMinutes());
        assertEquals(3300, Settings.getVoltageLimit());
    }
}
