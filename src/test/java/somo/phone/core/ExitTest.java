/*
 * Starts a connect whose open is held back by the held: latch, presses break on the wait screen,
 * then releases the open and checks that the midlet closes the socket it then gets and stops being
 * the current midlet.
 */
package somo.phone.core;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.cldc.held.Connection;

import unnamed.SplashCanvas;

/**
 * Break while the connection opens: the exit closes the link, and its end ends the midlet.
 */
public class ExitTest {

    @Test
    public void breakWhileOpeningClosesTheLinkAndEnds() throws Exception {
        VeloComputerMidlet midlet = Phone.start();
        ServerSocket server = new ServerSocket(0);
        // On its own thread because urlDiscovered stays in the held open until the latch is
        // released.
        new Thread(() -> midlet.urlDiscovered("held://localhost:" + server.getLocalPort(), "Bench")).start();
        Phone.shown(midlet, WaitForm.class);
        Phone.press(midlet, "break");
        Phone.shown(midlet, SplashCanvas.class);
        // The link opens during the closing splash.
        Connection.release.countDown();
        Socket peer = server.accept();
        // The timeout turns a hang into a SocketTimeoutException; reading to -1 shows the midlet
        // closed its end.
        peer.setSoTimeout(30000);
        InputStream fromMidlet = peer.getInputStream();
        while (fromMidlet.read() != -1) {
        }
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
