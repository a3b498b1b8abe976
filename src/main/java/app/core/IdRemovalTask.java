package app.core;

/**
 * Sets or clears the filter flag of one infection row.
 */
public final class IdRemovalTask extends Mode {
    final long id;
    final boolean enabled;

    public IdRemovalTask(long taskId, long rowId, boolean enabled) {
        super(taskId);
        this.id = rowId;
        this.enabled = enabled;
    }

    /**
     * Fixed code 553311 routes this task to the flag branch of RemovalHandler.onRun.
     */
    @Override
    public final int getProgress() {
        return 553311;
    }

    @Override
    public final void cancel() {
        state = TaskState.PAUSED;
    }
}
