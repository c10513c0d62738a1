/*
 * Drives MicroEmulator's headless host from tests: start gives each run a fresh temporary
 * user.home, so the record store and the file root begin empty, launches the host and waits for
 * the main menu. select, press and dismiss act like keys by finding a screen's command and calling
 * its listener directly, through reflection on the host's Displayable and List internals. Every
 * wait goes through waitFor, which polls for up to 30 s, so a helper fails with an AssertionError
 * instead of hanging.
 */
package somo.phone.core;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless host, on the README's phone, with its
 * own home folder (record store, JSR-75 root "data"). Each test class runs in a JVM of its own.
 */
final class Phone {

    static File home;
    static File root;
    static String sensorName;

    static VeloComputerMidlet start() throws Exception {
        home = Files.createTempDirectory("phone").toFile();
        // Must be set before the host starts, so that its .microemulator folder lands in the
        // temporary directory.
        System.setProperty("user.home", home.getPath());
        root = new File(home, ".microemulator/filesystem/data");
        root.mkdirs();
        // Runs on a separate thread so start can go on polling; the tests read the same static
        // classes the midlet uses.
        new Thread(() -> Headless.main(new String[] { "--appclassloader", "system", "--device",
                "device/phone240x320.xml", "--impl", "org.microemu.cldc.file.FileSystem",
                VeloComputerMidlet.class.getName() })).start();
        // Polls until the host's current midlet is this app, then until its first screen is the
        // MainMenu.
        VeloComputerMidlet midlet = waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof VeloComputerMidlet
                ? (VeloComputerMidlet) MIDletBridge.getCurrentMIDlet() : null);
        waitFor(() -> midlet.getCurrent() instanceof unnamed.MainMenu ? midlet.getCurrent() : null);
        return midlet;
    }

    /** Starts the wheel sensor stand-in, as run.sh does, with these settings; waits until it is ready. */
    static Process sensor(String... settings) throws Exception {
        // The child JVM reuses this JVM's java binary and class path, with BlueCove on its
        // emulated stack and the RMI registry on localhost.
        java.util.List<String> command = new java.util.ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost"));
        command.addAll(Arrays.asList(settings));
        command.add("wheel.WheelSensor");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        // Skips output up to the ready line; the text after its prefix is the name used in
        // "Connect to" entries.
        while ((line = out.readLine()) != null && !line.startsWith("Wheel sensor ready: ")) {
        }
        sensorName = line.substring("Wheel sensor ready: ".length());
        return process;
    }

    /** Polls until the call gives a value other than null or false; fails after 30 s. */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        // 600 tries 50 ms apart make the 30 s limit; a condition may return the thing it waits
        // for, such as a screen, and waitFor hands it back.
        for (int i = 0; i < 600; i++) {
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        // fail always throws, so the return below is never reached.
        fail("timed out");
        return null;
    }

    /** Waits until the phone shows a screen of this type. */
    static <T> T shown(VeloComputerMidlet midlet, Class<T> type) throws Exception {
        try {
            return waitFor(() -> type.isInstance(midlet.getCurrent()) ? type.cast(midlet.getCurrent()) : null);
        } catch (AssertionError e) {
            Displayable screen = midlet.getCurrent();
            throw new AssertionError("showing " + screen + (screen instanceof Alert ? ": " + ((Alert) screen).getString() : ""));
        }
    }

    /** Picks the list entry with this label, as the phone's select key does. */
    static void select(VeloComputerMidlet midlet, String label) throws Exception {
        // Screens change on other threads, so it waits for a List that already holds the label.
        List list = waitFor(() -> midlet.getCurrent() instanceof List
                && Arrays.asList(entries(midlet.getCurrent())).contains(label) ? (List) midlet.getCurrent() : null);
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                list.setSelectedIndex(i, true);
                // Reads the List's private selCommand so the listener gets the command this list
                // uses for select; when none is set, List.SELECT_COMMAND is sent.
                Field select = List.class.getDeclaredField("selCommand");
                select.setAccessible(true);
                Command command = (Command) select.get(list);
                listener(list).commandAction(command != null ? command : List.SELECT_COMMAND, list);
                return;
            }
        }
        fail("no entry " + label);
    }

    /** Presses the soft key with this label on the screen shown. */
    static void press(VeloComputerMidlet midlet, String label) throws Exception {
        Displayable screen = midlet.getCurrent();
        // getCommands is not public, so reflection reads the screen's commands; the first whose
        // label matches is sent.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector) commands.invoke(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                listener(screen).commandAction((Command) command, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    /** Dismisses the alert shown; gives its text. */
    static String dismiss(VeloComputerMidlet midlet) throws Exception {
        Alert alert = shown(midlet, Alert.class);
        // Sends DISMISS_COMMAND to the alert's listener, then waits until another screen replaces
        // the alert.
        listener(alert).commandAction(Alert.DISMISS_COMMAND, alert);
        waitFor(() -> midlet.getCurrent() != alert);
        return alert.getString();
    }

    private static CommandListener listener(Displayable screen) throws Exception {
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        return (CommandListener) listener.invoke(screen);
    }

    /**
     * Throws ClassCastException for a screen that is not a List; select checks the type first.
     */
    static String[] entries(Displayable screen) {
        List list = (List) screen;
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = list.getString(i);
        }
        return entries;
    }
}
