package app.core;

import java.util.ArrayList;

/**
 * Removes infected items: with useCursor, every live infection except the listed paths and
 * packages; otherwise the listed paths.
 */
public final class BatchRemovalTask extends Mode {
    final boolean useCursor;
    final ArrayList<String> ids;

    public BatchRemovalTask(long taskId, boolean useCursor, ArrayList keys) {
        super(taskId);
        this.useCursor = useCursor;
        this.ids = keys != null ? new ArrayList<String>(keys) : new ArrayList<String>();
    }

    /**
     * Fixed code 443312 routes this task to the batch branch of RemovalHandler.onRun.
     */
    @Override
    public final int getProgress() {
        return 443312;
    }

    @Override
    public final void cancel() {
        state = TaskState.PAUSED;
    }
}
