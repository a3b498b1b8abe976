package app.core;

import android.util.Log;

/**
 * The billing state that the billing pieces share, guarded by lock.
 */
public final class Preferences {
    public final Object lock = new Object();
    public boolean inAppBillingSupported;
    public boolean logEnabled;

    public void logException(Throwable throwable) {
        Log.w("Billing", throwable);
    }
}
