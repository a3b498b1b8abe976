package app.core;

import android.util.Log;

/**
 * The billing code's trace log and its shared preferences.
 */
public final class BillingLog {
    private static final String TAG = "Billing";
    private static final Preferences PREFERENCES = new Preferences();

    private BillingLog() {
    }

    public static Preferences getPreferences() {
        return PREFERENCES;
    }

    /** Logs the billing step that calls it, when logging is on. */
    public static void log() {
        if (PREFERENCES.logEnabled) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            Log.d(TAG, trace.length > 3 ? trace[3].toString() : "billing");
        }
    }
}
