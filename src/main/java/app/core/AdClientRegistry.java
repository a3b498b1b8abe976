package app.core;

/**
 * The process-wide registry of ad clients, made on first use.
 */
public final class AdClientRegistry {
    private static AdClientRegistry instance;

    private AdClientRegistry() {
    }

    public static synchronized AdClientRegistry getInstance() {
        if (instance == null) {
            instance = new AdClientRegistry();
        }
        return instance;
    }
}
