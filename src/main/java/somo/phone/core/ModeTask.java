package somo.phone.core;

import java.util.TimerTask;

/**
 * Timer task that switches the midlet's mode with the given flag.
 */
final class ModeTask extends TimerTask {

    private final VeloComputerMidlet midlet;
    private final boolean enabled;

    ModeTask(VeloComputerMidlet midlet, boolean enabled) {
        this.midlet = midlet;
        this.enabled = enabled;
    }

    public final void run() {
        try {
            // Exceptions are swallowed, so a failed switch is not reported and the timer thread
            // keeps running.
            midlet.switchMode(enabled);
        } catch (Exception ignored) {
        }
    }
}
