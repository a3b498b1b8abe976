package app.core;

/**
 * Kinds of failure that cache and scan errors report.
 */
public final class ErrorCodes {
    private ErrorCodes() {
    }

    public enum ErrorType {
        /** Reading or writing local files failed. */
        IO
    }
}
