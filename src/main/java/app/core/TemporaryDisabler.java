package app.core;

import android.content.Context;

/**
 * Lets a protected screen through once the security code has been entered for it, until the user
 * moves on to another app.
 */
public final class TemporaryDisabler {
    private static TemporaryDisabler instance;
    private volatile boolean disabled;

    private TemporaryDisabler() {
    }

    public static synchronized TemporaryDisabler getInstance(Context context) {
        if (instance == null) {
            instance = new TemporaryDisabler();
        }
        return instance;
    }

    /** Protection is back on. */
    public void enable() {
        disabled = false;
    }

    /** Protection pauses. */
    public void disable() {
        disabled = true;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
