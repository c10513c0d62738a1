/*
 * Runs expire on the given IdleTimer from a Timer thread and discards any Exception, so a failure
 * does not end the Timer's thread.
 */
package unnamed;

import java.util.TimerTask;

final class SafeTimerTask extends TimerTask {
    private final IdleTimer target;

    SafeTimerTask(IdleTimer target) {
        this.target = target;
    }

    public final void run() {
        try {
            target.expire();
        } catch (Exception e) {
        }
    }
}
