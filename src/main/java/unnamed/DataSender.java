/*
 * Carries a ConnectionHandler's messages over a stream connection. start runs run on a new thread,
 * which opens the URL and either reports onOpenFailed or calls open, starts a WriteLoop, then
 * reads bytes and passes each message ending in '>' to onReceive. queueMessage puts outgoing data,
 * keyed by id, in a shared Hashtable and notifies it; the static accessors give WriteLoop the
 * queue, the output stream and the closed flag. stop runs at end of input, on a read or write
 * failure, or from outside.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Stream transport of a ConnectionHandler. Opens the connection on its own thread, reads the
 * input and hands each message, up to and including its '>', to the handler. Queued messages
 * are written by a WriteLoop.
 */
final class DataSender implements Runnable {
    private final ConnectionHandler handler;
    private final String url;
    private final LogSink logger;
    private final Hashtable queue = new Hashtable();
    private StreamConnection connection;
    private InputStream input;
    private OutputStream output;
    /**
     * Volatile because stop may set it on any thread while the reader loop and queueMessage read
     * it.
     */
    private volatile boolean closed = false;

    DataSender(ConnectionHandler handler, String url, int mode, LogSink logger) {
        this.handler = handler;
        this.url = url;
        this.logger = logger;
    }

    final void start() {
        new Thread(this).start();
    }

    public final void run() {
        try {
            connection = (StreamConnection) Connector.open(url);
            input = connection.openInputStream();
            output = connection.openOutputStream();
        } catch (Exception e) {
            // Set so that a later queueMessage throws instead of queuing for a writer that is
            // never started.
            closed = true;
            handler.onOpenFailed(e.toString());
            return;
        }
        handler.open();
        new Thread(new WriteLoop(this, this)).start();
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        try {
            int b;
            // Bytes gather in message until a '>': input "ab>cd" delivers "ab>" and leaves "cd"
            // buffered, and that part is dropped if the stream ends there.
            while (!closed && (b = input.read()) != -1) {
                message.write(b);
                if (b == '>') {
                    handler.onReceive(message.toByteArray());
                    message.reset();
                }
            }
        } catch (IOException e) {
            logger.log("Read failed: " + e.toString());
        }
        // Reached on end of stream, a read error or a stop from another thread; the handler hears
        // close only after the streams are shut.
        stop();
        handler.close();
    }

    final void queueMessage(Integer id, byte[] data) {
        if (closed) {
            throw new IllegalArgumentException("Connection closed");
        }
        synchronized (queue) {
            // A second message with the same id replaces one still waiting in the queue.
            queue.put(id, data);
            queue.notify();
        }
    }

    final void stop() {
        closed = true;
        try {
            if (connection != null) {
                // Closing the streams too ends a read that is blocked on the input.
                input.close();
                output.close();
                connection.close();
            }
        } catch (Exception ignored) {
        }
        synchronized (queue) {
            // Wakes every thread waiting on the queue monitor, where queueMessage wakes only one.
            queue.notifyAll();
        }
    }

    final void reportFailure() {
        logger.log("Write failed");
        stop();
    }

    static boolean isClosed(DataSender sender) {
        return sender.closed;
    }

    static Hashtable getQueue(DataSender sender) {
        return sender.queue;
    }

    static OutputStream getOutput(DataSender sender) {
        return sender.output;
    }

    static void write(DataSender sender, OutputStream out, byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }
}
