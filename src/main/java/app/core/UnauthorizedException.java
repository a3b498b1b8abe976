package app.core;

/**
 * The token service refused the grant, or the granted token has expired.
 */
public final class UnauthorizedException extends Exception {
    public UnauthorizedException(String message) {
        super(message);
    }
}
