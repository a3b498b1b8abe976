/*
 * Process-wide singleton holding an optional absolute time in offsetMillis, where -1000 means none
 * is set. isEnabled only asks TimeSync whether server time is available.
 */
package app.core;

import android.content.Context;

public final class ClockOffset {
    private static final ClockOffset INSTANCE = new ClockOffset();

    public volatile long offsetMillis = -1000;

    private ClockOffset() {
    }

    public static ClockOffset getInstance() {
        return INSTANCE;
    }

    public static boolean isEnabled(final Context context) {
        return TimeSync.getInstance(context).hasServerTime();
    }
}
