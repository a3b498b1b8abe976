package app.core;

/**
 * A source of "the foreground may have changed" ticks for ForegroundTaskMonitor.
 */
public interface ActivityWatchable {

    interface Listener {
        /** Asks the listener to look at the foreground task again. */
        void refresh();
    }

    /** Starts the ticks; true when they run. */
    boolean register();

    /** Stops the ticks; true while they still run. */
    boolean unregister();
}
