/*
 * Loops forever: it blocks in wait() on this thread object and, each time another thread notifies
 * it, calls the midlet's writeSettings; an interrupt ends the loop.
 */
package somo.phone.core;

/**
 * Background thread that waits on itself as the processing lock. Each wake saves the settings,
 * the odometer among them; an interrupt ends it.
 */
final class SensorThread extends Thread {

    private final VeloComputerMidlet midlet;

    SensorThread(VeloComputerMidlet midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        try {
            while (true) {
                // A notify sent while the loop is inside writeSettings finds no waiter and is not
                // remembered.
                synchronized (this) {
                    wait();
                }
                midlet.writeSettings();
            }
        } catch (InterruptedException ignored) {
        }
    }
}
