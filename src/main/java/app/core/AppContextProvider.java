package app.core;

import android.content.Context;

import com.telteno.ms.engine.MobileSecurityApplication;

/**
 * The application context for code that has none of its own, and the verdicts of a cloud scan.
 */
public final class AppContextProvider {
    /** Verdict of one cloud scan; label is the text written to the scan log. */
    public enum ScanResult {
        CLEAN,
        INFECTED,
        INFECTED_PUA,
        IDLE_SCAN_SIZE_LIMIT_EXCEEDED,
        USE_SKELETON,
        EXPIRED,
        CANCELLED,
        AUTHENTICATION_ERROR,
        UNKNOWN,
        UNKNOWN_PARTIAL,
        UNKNOWN_SKIPPED,
        ERROR;

        public final String label = name().toLowerCase(java.util.Locale.US);
    }

    /** Runs the delayed work of a DelayedRunner. */
    public interface Scheduler {
        void schedule(long delayMs);
    }

    final Scheduler scheduler;

    private AppContextProvider() {
        this(null);
    }

    /** An instance whose scheduler is handed the delays of its DelayedRunners. */
    AppContextProvider(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public static Context getContext() {
        return MobileSecurityApplication.getInstance();
    }
}
