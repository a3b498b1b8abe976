/*
 * Unchecked exception with a fixed message, signalling that an operation was canceled.
 */
package app.core;

public final class OperationCanceledException extends RuntimeException {
  public OperationCanceledException() {
    super("The operation has been canceled.");
  }
}
