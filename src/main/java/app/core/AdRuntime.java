package app.core;

/**
 * The process-wide ads runtime, made on first use.
 */
public final class AdRuntime {
    private static AdRuntime instance;

    private AdRuntime() {
    }

    public static synchronized AdRuntime getInstance() {
        if (instance == null) {
            instance = new AdRuntime();
        }
        return instance;
    }
}
