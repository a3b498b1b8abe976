package app.core;

/**
 * The application control state last applied by FeatureSettings when parental control is
 * switched on or off.
 */
public final class AppControlState {
    private static final AppControlState instance = new AppControlState();

    private volatile boolean enabled;

    private AppControlState() {
    }

    public static AppControlState getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
