package app.core;

/**
 * Stops the analytics session: its log is flushed and activity tracking turned off, on the
 * analytics executor.
 */
final class Launcher {
    void stop() {
        CacheUtil.getExecutor().execute(new RefreshTask(this));
    }
}
