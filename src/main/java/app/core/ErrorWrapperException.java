/*
 * Checked exception that wraps a BillingResult built from a response code and message. The public
 * constructors build that result, and the private ones pass its message and an optional cause to
 * Exception and keep the result in errorInfo.
 */
package app.core;

public final class ErrorWrapperException extends Exception {
    BillingResult errorInfo;

    private ErrorWrapperException(BillingResult bilingResultErrorInfo) {
        this(bilingResultErrorInfo, null);
    }

    public ErrorWrapperException(int response, String message) {
        this(new BillingResult(response, message));
    }

    private ErrorWrapperException(BillingResult bilingResultErrorInfo, Exception exception) {
        super(bilingResultErrorInfo.message, exception);
        this.errorInfo = bilingResultErrorInfo;
    }

    public ErrorWrapperException(int response, String message, Exception exception) {
        this(new BillingResult(response, message), exception);
    }
}
