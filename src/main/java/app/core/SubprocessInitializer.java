package app.core;

import android.app.Application;
import android.os.Environment;

import com.telteno.ms.engine.DefaultExceptionHandler;

/**
 * Sets up a process of the app other than the main one. Such a process runs none of the main
 * start-up; it only writes its crash logs where the main process writes them.
 */
public final class SubprocessInitializer {

    private SubprocessInitializer() {
    }

    public static void init(Application application) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof DefaultExceptionHandler) {
            return;
        }
        String logDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(logDir, current));
    }
}
