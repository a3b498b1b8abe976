package app.core;

/**
 * The foreground ticks for platforms without the recent-tasks details: the same polling, at a
 * slower rate, since each look there also reads the recent tasks.
 */
final class ActivityWatcher extends RecentTaskPoller.Impl {

    ActivityWatcher(ActivityWatchable.Listener listener) {
        super(null, listener);
    }
}
