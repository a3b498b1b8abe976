package app.core;

/**
 * Thrown by the scan engine's settings when a key is not registered with a default of the asked
 * type.
 */
public final class ScanException extends RuntimeException {
    public ScanException(String message) {
        super(message);
    }
}
