/*
 * Checked exception with an optional message and no state of its own.
 */
package app.core;

public final class EmptyException extends Exception {
    public EmptyException() {
    }

    public EmptyException(String message) {
        super(message);
    }
}
