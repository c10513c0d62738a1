package somo.phone.core;

/**
 * Base class for all asynchronous lifecycle operations.
 * Implements the observer pattern to notify listeners of state changes.
 * Handles graceful stop requests.
 */
public abstract class Worker {

    /**
     * The constructor does not check the listener; a null listener makes notifyListener() throw
     * NullPointerException.
     */
    private StateListener listener;
    private boolean stopRequested = false;

    public Worker(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies the state listener that this worker has changed state.
     */
    public final void notifyListener() {
        listener.update(this);
    }

    public abstract void start2();

    public abstract void stop();

    public abstract void sendMessage(String message);

    /**
     * Checks if a stop has been requested.
     *
     * @return true if {@link #requestStop(boolean)} was called
     */
    public final boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * Requests graceful shutdown of this worker.
     * Sets the stopRequested flag that subclasses should check.
     *
     * @param immediate unused; always sets stop flag
     */
    public final void requestStop(boolean immediate) {
        // Nothing here clears the flag, so once set it stays set for the life of this worker.
        stopRequested = true;
    }
}
