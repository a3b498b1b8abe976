package app.core;

import android.database.ContentObserver;

/**
 * Wakes the call-log cleanup task, which waits on this observer, when the call log changes.
 */
public final class CallLogObserver extends ContentObserver {
    public CallLogObserver(Runnable task) {
        // No handler: onChange arrives on a binder thread, not on the waiting one.
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        synchronized (this) {
            notifyAll();
        }
    }
}
