/*
 * Unchecked exception carrying only a message, so methods throwing it need no throws clause.
 */
package app.core;

public final class CryptoException extends RuntimeException {
    public CryptoException(final String message) {
        super(message);
    }
}
