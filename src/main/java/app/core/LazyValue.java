/*
 * Lazily creates one cancellation signal object under the instance lock and returns that same
 * object on later calls; below API 16, getValue always returns null. If ready is already true when
 * the object is first created, it is cancelled immediately.
 */
package app.core;

import android.os.Build;

public final class LazyValue {
    public Object cachedValue;
    public boolean initialized;
    public boolean ready;

    public final boolean isReady() {
        synchronized (this) {
            return this.ready;
        }
    }

    public final Object getValue() {
        if (Build.VERSION.SDK_INT < 16) {
            return null;
        }

        synchronized (this) {
            if (this.cachedValue == null) {
                this.cachedValue = CancellationSignalCompat.create();
                if (this.ready) {
                    CancellationSignalCompat.cancel(this.cachedValue);
                }
            }

            return this.cachedValue;
        }
    }
}
