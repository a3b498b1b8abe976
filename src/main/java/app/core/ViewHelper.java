package app.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Sets up, once, the main-thread handler on which the ad views are changed.
 */
public final class ViewHelper {
    private static Handler mainHandler;

    private ViewHelper() {
    }

    public static void init() {
        initialize();
    }

    public static synchronized void initialize() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    static synchronized Handler getMainHandler() {
        initialize();
        return mainHandler;
    }
}
