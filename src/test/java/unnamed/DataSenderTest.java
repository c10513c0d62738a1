/*
 * Runs ConnectionHandler against a ServerSocket on a free loopback port. Every listener callback
 * is queued so each assertion can wait for the next event. The first test checks that incoming
 * bytes are split into messages at each '>' however the writes are chunked. It also checks that
 * sends reach the peer in order, and that a close from the peer gives stop and a later send a
 * status error. The second test checks disconnect and a failed open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The connection transport, through ConnectionHandler, against a loopback socket peer.
 */
public class DataSenderTest {

    /**
     * Callbacks in arrival order; setStatus texts get a "status " prefix so they can be told apart
     * from shown messages.
     */
    final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Collects whatever the handler logs through log::add.
     */
    final Vector<String> log = new Vector<>();

    final MessageListener listener = new MessageListener() {
        public void setStatus(String message) {
            events.add("status " + message);
        }

        public void onStart() {
            events.add("start");
        }

        public void onStop() {
            events.add("stop");
        }

        public void showMessage(String message) {
            events.add(message);
        }
    };

    /**
     * Returns null after 10 s without an event, so a missing callback fails the next assertion
     * instead of hanging the test.
     */
    String next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void splitsMessagesAtTheirEndWritesRequestsAndReportsTheClose() throws Exception {
        // Port 0 asks for any free port. accept then blocks until the handler built just below has
        // connected.
        ServerSocket server = new ServerSocket(0);
        ConnectionHandler handler = new ConnectionHandler(listener, log::add,
                "socket://localhost:" + server.getLocalPort(), 0);
        Socket peer = server.accept();
        assertEquals("start", next());

        // The first message arrives in two writes 100 ms apart. The second write holds its end, a
        // whole second message and an unfinished "v4", so exactly two messages come out.
        peer.getOutputStream().write("se|66".getBytes());
        peer.getOutputStream().flush();
        Thread.sleep(100);
        peer.getOutputStream().write("0>cp|1.5|500>v4".getBytes());
        assertEquals("se|660>", next());
        assertEquals("cp|1.5|500>", next());

        // Each send returns a count: 1 for the first request, 2 for the second.
        assertEquals(Integer.valueOf(1), handler.send("c"));
        assertEquals(Integer.valueOf(2), handler.send("se|700>"));
        InputStream in = peer.getInputStream();
        byte[] written = new byte[8];
        // Loops until all 8 bytes are in, since one read may return fewer.
        for (int n = 0; n < 8; n += in.read(written, n, 8 - n)) {
        }
        // Both requests arrive back to back, with nothing added between or around them.
        assertEquals("cse|700>", new String(written));

        peer.close();
        assertEquals("stop", next());
        // The test goes on after this call, so send on a closed session reports an
        // IllegalArgumentException through setStatus instead of throwing.
        handler.send("c");
        assertTrue(next().startsWith("status IllegalArgumentException"));
    }

    @Test
    public void disconnectEndsTheSessionAndAFailedOpenIsReported() throws Exception {
        ServerSocket server = new ServerSocket(0);
        ConnectionHandler handler = new ConnectionHandler(listener, log::add,
                "socket://localhost:" + server.getLocalPort(), 0);
        server.accept();
        assertEquals("start", next());
        handler.disconnect();
        assertEquals("stop", next());

        // With the server closed the port refuses connections, and a new handler reports that
        // through setStatus with the "Open failed: " prefix.
        server.close();
        new ConnectionHandler(listener, log::add, "socket://localhost:" + server.getLocalPort(), 0);
        assertTrue(next().startsWith("status Open failed: "));
    }
}
