package somo.phone.core;

import java.util.TimerTask;

/**
 * Timer task that asks the sensor for its voltage through the midlet,
 * reporting any failure to the midlet's exception handler.
 */
final class ScreenTask extends TimerTask {

    private final VeloComputerMidlet midlet;

    ScreenTask(VeloComputerMidlet midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        try {
            // Catching here keeps an exception from escaping run(), which would end the Timer's
            // thread.
            midlet.requestVoltage();
        } catch (Exception e) {
            midlet.handleException(e);
        }
    }
}
