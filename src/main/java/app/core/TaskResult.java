package app.core;

/**
 * The outcome of a finished task.
 */
public final class TaskResult {
    private TaskResult() {
    }

    /** What a task produced, or the error that ended it. */
    public static final class Data {
        public final Object value;
        public final Throwable error;

        public Data(Object value, Throwable error) {
            this.value = value;
            this.error = error;
        }
    }
}
