package unnamed;

/**
 * Configuration exception.
 *
 */
final class ConfigException extends Exception {
}
