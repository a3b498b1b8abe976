/*
 * Singleton clock that follows server time by adding the time elapsed on the monotonic
 * elapsedRealtime counter since the last sync. It falls back to the device clock until a server
 * time is set, and all state changes and reads are synchronized on the instance.
 */
package app.core;

import android.content.Context;
import android.os.SystemClock;

import java.util.Date;

public final class TimeSync {
    private static TimeSync instance = null;
    static Context appContext = null;
    private long elapsedBase = 0;
    private Date serverTime = null;
    private final boolean initialized;

    private TimeSync(Context context) {
        appContext = context;

        context.getResources();

        this.initialized = true;
    }

    /**
     * Only the first call's context is stored; later calls return the existing instance and ignore
     * their context.
     */
    public static synchronized TimeSync getInstance(Context context) {

        if (instance != null) {
            return instance;
        }

        instance = new TimeSync(context);
        return instance;
    }

    /**
     * Treats elapsed as the server's millisecond time at the counter value base and advances it to
     * the present. For example, base 1000, elapsed 5000 and now 1500 store 5500 with a new base of
     * 1500, so now() keeps adding time from 1500.
     */
    final synchronized void setServerTime(long base, long elapsed) {
        this.elapsedBase = base;
        long now = SystemClock.elapsedRealtime();

        long elapsedFromBase = now - this.elapsedBase;
        long msTime = elapsed + elapsedFromBase;
        this.serverTime = new Date(msTime);
        this.elapsedBase = now;
    }

    public final synchronized Date now() {
        if (this.serverTime == null) {
            return new Date();
        }

        long now = SystemClock.elapsedRealtime();
        long elapsedFromBase = now - this.elapsedBase;
        return new Date(this.serverTime.getTime() + elapsedFromBase);
    }

    final synchronized boolean hasServerTime() {
        return this.serverTime != null;
    }
}
