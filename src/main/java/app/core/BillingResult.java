/*
 * Pairs a numeric response code with a message: a null or blank message becomes the code's
 * description from AppLog, otherwise that description is appended in parentheses.
 */
package app.core;

public final class BillingResult {

    int responseCode;

    String message;

    public BillingResult(int response, String message) {

        this.responseCode = response;

        if (message == null || message.trim().length() == 0){

            this.message = AppLog.describeCode(this.responseCode);

            return;
        }

        this.message = (message + " (response: " + AppLog.describeCode(this.responseCode) + ")");
    }

    @Override
    public final String toString() {
        return "IabResult: " + this.message;
    }
}
