package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records the purchases that were consumed, with their token and time.
 */
public final class PurchaseManager {
    private static PurchaseManager instance;

    private final SharedPreferences preferences;

    private PurchaseManager(Context context) {
        this.preferences = context.getSharedPreferences("consumed_purchases", Context.MODE_PRIVATE);
    }

    public static synchronized PurchaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Records the consumed purchase under its sku; a request without a time gets the current one. */
    public void handle(BillingRequest request) {
        long time = request.timeMillis >= 0 ? request.timeMillis : System.currentTimeMillis();
        preferences.edit()
                .putString("token_" + request.sku, request.token)
                .putLong("time_" + request.sku, time)
                .apply();
    }
}
