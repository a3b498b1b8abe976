package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Work that runs on an executor and hands its result to the main thread.
 */
abstract class BackgroundTask {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final BackgroundTaskHandle handle;

    BackgroundTask() {
        handle = new BackgroundTaskHandle(this, new Worker(this));
    }

    /** The work; runs on the executor. */
    protected abstract Object doInBackground();

    /** Gets the result, or null when the task was cancelled; runs on the main thread. */
    protected abstract void onPostExecute(Object result);

    final void execute(Executor executor) {
        executor.execute(handle);
    }

    final boolean cancel() {
        return handle.cancel(true);
    }

    final void finish(final Object result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
    }

    /** Runs the task's work. */
    static final class Worker implements Callable<Object> {
        private final BackgroundTask task;

        Worker(BackgroundTask task) {
            this.task = task;
        }

        @Override
        public Object call() {
            return task.doInBackground();
        }
    }
}
