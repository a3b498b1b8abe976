package app.core;

import android.util.Log;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Diagnostics of the message SDK: counts the warnings, errors and exceptions its parsers meet and
 * logs where each one happened, and owns the executor that its background work runs on.
 */
final class Logger {
    private static final String TAG = "SdkLogger";
    private static ExecutorService executor;
    private static MobileSecurityApplication application;
    private static int warnings;
    private static int errors;
    private static int exceptions;

    private Logger() {
    }

    static synchronized void initialize(MobileSecurityApplication app) {
        application = app;
        getExecutor();
    }

    /** Drops the application; queued work still runs. */
    static synchronized void release() {
        application = null;
    }

    static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    static synchronized void logWarning() {
        warnings++;
        Log.w(TAG, "warning at " + caller());
    }

    static synchronized void logError() {
        errors++;
        Log.e(TAG, "error at " + caller());
    }

    static synchronized void logException() {
        exceptions++;
        Log.e(TAG, "exception at " + caller());
    }

    /** Logs the counts gathered so far and starts counting again. */
    static synchronized void flush() {
        Log.i(TAG, warnings + " warnings, " + errors + " errors, " + exceptions + " exceptions");
        warnings = 0;
        errors = 0;
        exceptions = 0;
    }

    private static String caller() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        return trace.length > 2 ? trace[2].toString() : "?";
    }
}
