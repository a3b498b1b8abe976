package app.core;

/**
 * ListenerHolder - Holds the listener interface for task results
 */
public final @KeepAnnotation class ListenerHolder {
    public interface Listener {
        void onComplete(TaskResult.Data task);
    }
}
