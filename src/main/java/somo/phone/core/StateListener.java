package somo.phone.core;

/**
 * Observer interface for lifecycle worker state changes.
 */
public interface StateListener {

    /**
     * Notifies of state change in a lifecycle worker.
     *
     * @param worker the worker whose state changed
     */
    void update(Worker worker);
}
