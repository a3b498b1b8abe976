package app.core;

/**
 * A fixed time for the interception counts of MonitorService; -1000 means the real time is used.
 */
public final class ClockOverride {
    private static final ClockOverride instance = new ClockOverride();

    public volatile long timeMillis = -1000L;

    private ClockOverride() {
    }

    public static ClockOverride getInstance() {
        return instance;
    }
}
