/*
 * Checked exception that pairs its message with an ErrorCodes error type, kept in a private field.
 */
package app.core;

public final class CacheException extends Exception {
    private ErrorCodes.ErrorType errorType;

    public CacheException(ErrorCodes.ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }
}
