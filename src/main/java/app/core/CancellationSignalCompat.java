/*
 * Creates and cancels a platform CancellationSignal held as a plain Object; cancel throws
 * ClassCastException for any other object.
 */
package app.core;

import android.os.CancellationSignal;

public class CancellationSignalCompat {
    CancellationSignalCompat() {
    }

    public static Object create() {
        return new CancellationSignal();
    }

    public static void cancel(Object c) {
        ((CancellationSignal)c).cancel();
    }
}
