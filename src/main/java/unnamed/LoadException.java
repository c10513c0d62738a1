package unnamed;

/**
 * The sound players could not be loaded.
 *
 */
public final class LoadException extends Exception {
}
