/*
 * One-method sink for the text lines callers pass to log.
 */
package unnamed;

/**
 * Receives the text lines that the connection and the device search log.
 */
public interface LogSink {

    void log(String message);
}
