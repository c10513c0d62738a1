package somo.phone.core;

import java.util.TimerTask;

/**
 * Timer task that runs the midlet's data watchdog,
 * reporting any failure to the midlet's exception handler.
 */
final class StartTask extends TimerTask {

    private final VeloComputerMidlet midlet;

    StartTask(VeloComputerMidlet midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        try {
            // Catching here keeps an exception from escaping run(), which would end the Timer's
            // thread.
            midlet.runWatchdog();
        } catch (Exception e) {
            midlet.handleException(e);
        }
    }
}
