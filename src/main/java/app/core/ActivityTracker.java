package app.core;

/**
 * Whether activity lifecycle events are tracked.
 */
final class ActivityTracker {
    private static ActivityTracker instance;
    private volatile boolean enabled = true;

    private ActivityTracker() {
    }

    static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }
}
