package app.core;

/**
 * The token service could not be reached or failed.
 */
public final class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
