package somo.phone.core;

import java.util.TimerTask;

/**
 * Timer task that asks the session's midlet for the next data.
 */
final class MessageTask extends TimerTask {

    private final Session session;

    MessageTask(Session session) {
        this.session = session;
    }

    public final void run() {
        try {
            // Failures are dropped silently, so this polling step ends without a retry.
            Session.getMidlet(session).requestData();
        } catch (Exception ignored) {
        }
    }
}
