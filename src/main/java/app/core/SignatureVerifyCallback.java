/*
 * Reports a signature check to the helper as a finished purchase: code 0 on success, or -1003
 * naming the sku on failure. It also offers a helper that counts seconds from now to a GMT date
 * string.
 */
package app.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SignatureVerifyCallback implements AppLog.SignatureListener {

    private AppLog helper;

    private Purchase purchase;

    SignatureVerifyCallback(AppLog helper, Purchase purchase) {
        this.helper = helper;
        this.purchase = purchase;
    }

    public SignatureVerifyCallback() {}

    @Override
    public final void onVerified(boolean verified) {

        if (!verified) {

            BillingResult result = new BillingResult(-1003, "Signature verification failed for sku " + purchase.sku);

            helper.notifyPurchaseFinished(result, purchase);

            return;
        }
        helper.notifyPurchaseFinished(new BillingResult(0, "Success"), purchase);
    }

    /**
     * Returns 0 for a null, non-GMT or unparseable string and for past dates; a gap of 90.7
     * seconds gives 90 because the division truncates.
     */
    private static long secondsBetween(Date previousDate, String newerObsolete) {
        long delta = 0L;
        if ((newerObsolete != null) && (newerObsolete.endsWith("GMT"))) {
            // Locale.US keeps day and month names matched in English.
            SimpleDateFormat format = new SimpleDateFormat("E, d MMM y k:m:s Z", Locale.US);

            try {
                Date date = format.parse(newerObsolete);
                delta = (date.getTime() - previousDate.getTime()) / 1000L;
            } catch (ParseException localParseException) {
                delta = 0L;
            }
            delta = Math.max(delta, 0L);
        }
        return delta;
    }

    public static long secondsUntil(String newerObsolete) {

        return secondsBetween(new Date(), newerObsolete);
    }
}
