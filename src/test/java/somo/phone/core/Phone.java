package somo.phone.core;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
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

    static VeloComputerMidlet start() throws Exception {
        home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        root = new File(home, ".microemulator/filesystem/data");
        root.mkdirs();
        new Thread(() -> Headless.main(new String[] { "--appclassloader", "system", "--device",
                "device/phone240x320.xml", "--impl", "org.microemu.cldc.file.FileSystem",
                VeloComputerMidlet.class.getName() })).start();
        VeloComputerMidlet midlet = waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof VeloComputerMidlet
                ? (VeloComputerMidlet) MIDletBridge.getCurrentMIDlet() : null);
        waitFor(() -> midlet.getCurrent() instanceof unnamed.MainMenu ? midlet.getCurrent() : null);
        return midlet;
    }

    /** Polls until the call gives a value other than null or false; fails after 20 s. */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        fail("timed out");
        return null;
    }

    /** Waits until the phone shows a screen of this type. */
    static <T> T shown(VeloComputerMidlet midlet, Class<T> type) throws Exception {
        return waitFor(() -> type.isInstance(midlet.getCurrent()) ? type.cast(midlet.getCurrent()) : null);
    }

    /** Picks the list entry with this label, as the phone's select key does. */
    static void select(VeloComputerMidlet midlet, String label) throws Exception {
        List list = shown(midlet, List.class);
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                list.setSelectedIndex(i, true);
                midlet.commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        fail("no entry " + label);
    }

    static void press(VeloComputerMidlet midlet, Command command) {
        midlet.commandAction(command, midlet.getCurrent());
    }

    static String[] entries(Displayable screen) {
        List list = (List) screen;
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = list.getString(i);
        }
        return entries;
    }
}
