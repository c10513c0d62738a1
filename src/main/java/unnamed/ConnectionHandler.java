/*
 * Bridges a MessageListener to a DataSender. Outgoing strings are queued on the sender under
 * sequential ids. The public open, onOpenFailed, onReceive and close methods turn connection
 * events into listener calls and log lines. The constructor starts the sender right away and hands
 * it this handler, and disconnect stops it.
 */
package unnamed;

public final class ConnectionHandler {
    private final MessageListener callback;
    private final LogSink logger;
    private DataSender transport;
    /**
     * Next id handed out by send; it starts at 1 and grows by one per call, whether or not
     * queueing succeeds.
     */
    private int requestCounter = 1;

    public ConnectionHandler(MessageListener messageListener, LogSink logger, String host, int port) {
        this.callback = messageListener;
        this.logger = logger;
        logger.log(new StringBuffer().append("Create new connection handler: url = ").append(host).toString());
        transport = new DataSender(this, host, 0, logger);
        transport.start();
    }

    /**
     * The id is returned even when queueing throws IllegalArgumentException; in that case the
     * error text goes to the log and to the listener's status instead. The string is encoded with
     * the platform default charset.
     */
    public final Integer send(String tag) {
        Integer id = new Integer(this.requestCounter++);
        try {
            transport.queueMessage(id, tag.getBytes());
            logger.log(new StringBuffer().append("Queued a send message request (").append(id).append(")").toString());
            logger.log(tag);
        } catch (IllegalArgumentException e) {
            String err = new StringBuffer().append("IllegalArgumentException while trying to send a message: ").append(e.toString()).toString();
            logger.log(err);
            callback.setStatus(err);
        }
        return id;
    }

    public final void open() {
        logger.log("Open connection");
        callback.onStart();
    }

    public final void onOpenFailed(String message) {
        callback.setStatus(new StringBuffer().append("Open failed: ").append(message).toString());
    }

    public final void onReceive(byte[] data) {
        // Decoded with the platform default charset, the same one send uses to encode.
        String message = new String(data);
        logger.log(new StringBuffer().append("Receive Message: ").append(message).toString());
        callback.showMessage(message);
    }

    public final void close() {
        logger.log("Close connection");
        callback.onStop();
    }

    public final void disconnect() {
        transport.stop();
    }
}
