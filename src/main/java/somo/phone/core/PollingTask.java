package somo.phone.core;

import unnamed.PowerModel;
import unnamed.Settings;

/**
 * Worker thread that notifies the state listener once per sample interval
 * until a stop is requested.
 */
final class PollingTask extends Worker implements Runnable {

    private final VeloComputerMidlet midlet;
    private Thread thread;

    public PollingTask(VeloComputerMidlet midlet, StateListener listener) {
        super(listener);
        this.midlet = midlet;
        this.thread = new Thread(this);
    }

    public final void run() {
        while (!isStopRequested()) {
            // The listener is notified before the first sleep, so the first update comes right
            // after start2().
            notifyListener();
            try {
                Thread.sleep(Settings.getSampleInterval());
            } catch (InterruptedException ignored) {
            }
        }
    }

    public final void stop() {
        // The stop flag is set before the interrupt cuts the current sleep short, so the loop sees
        // it without waiting out the interval.
        requestStop(true);
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException ignored) {
        }
        // The thread is made only in the constructor, so calling start2() after stop() would throw
        // NullPointerException.
        thread = null;
        midlet.manageSpeedometer(4);
        midlet.setState(0);
        midlet.showMainMenu();
    }

    public final void start2() {
        midlet.display(midlet.getDrivingScreen(false));
        if (PowerModel.getPowerMode() != 0) {
            midlet.startPowerTracking();
        }
        // The thread starts last, after the speedometer screen is shown.
        thread.start();
    }

    public final void sendMessage(String s) {
    }
}
