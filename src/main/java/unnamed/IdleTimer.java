/*
 * A Worker that notifies its state listener after an idle delay, building a fresh Timer and
 * SafeTimerTask each time it schedules. stop cancels and clears both.
 */
package unnamed;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import somo.phone.core.StateListener;
import somo.phone.core.Worker;

final class IdleTimer extends Worker {
    private TimerTask task;
    private Timer timer;
    private long lastTouch = System.currentTimeMillis();

    IdleTimer(StateListener stateListener) {
        super(stateListener);
    }

    public final void start2() {
        // The touch time is reset first, so scheduleTask sees almost no idle time and picks the
        // 120000 ms delay.
        this.lastTouch = System.currentTimeMillis();
        this.scheduleTask();
    }

    @Override
    public final void stop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
    }

    public final void sendMessage(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Called by the timer task when the delay has run out.
     */
    final void expire() {
        notifyListener();
    }

    final void scheduleTask() {
        this.task = new SafeTimerTask(this);
        this.timer = new Timer();
        long idleTime = System.currentTimeMillis() - this.lastTouch;
        // Under 300000 ms of idle time the delay is 120000 ms; otherwise it is 70000 ms plus a
        // random 0 to 39 ms.
        long delay = idleTime < 300000L ? 120000L : 70000L + (long) new Random().nextInt(40);
        this.timer.schedule(this.task, delay);
    }
}
