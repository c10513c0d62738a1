/*
 * Drives the MIDlet through the Phone helper, from start-up to exit. It starts the MIDlet and
 * checks the five main-menu entries, then opens Help and About and returns to the menu from each
 * with Back. Last, it presses Exit and waits until MIDletBridge reports another current MIDlet.
 */
package somo.phone.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.HelpForm;
import unnamed.MainMenu;

public class StartTest {

    @Test
    public void startsToMenuShowsHelpAndAboutAndExits() throws Exception {
        VeloComputerMidlet midlet = Phone.start();
        assertArrayEquals(new String[] { "Find Sensor", "Cadence only", "Settings", "Help", "About" },
                Phone.entries(midlet.getCurrent()));

        Phone.select(midlet, "Help");
        Form help = Phone.shown(midlet, HelpForm.class);
        assertEquals("Help", help.getTitle());
        assertTrue(((StringItem) help.get(0)).getText().startsWith("Find Sensor:"));
        Phone.press(midlet, "Back");
        Phone.shown(midlet, MainMenu.class);
        Phone.select(midlet, "About");
        // About is shown in a HelpForm too, and only its title tells it apart from Help.
        assertEquals("About", Phone.shown(midlet, HelpForm.class).getTitle());
        Phone.press(midlet, "Back");
        Phone.shown(midlet, MainMenu.class);

        Phone.press(midlet, "Exit");
        // Exit takes effect on its own schedule, so the test waits for the bridge to drop this
        // midlet instead of asserting at once.
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
