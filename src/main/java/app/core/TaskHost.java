package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Queues tasks and runs them together on the main thread.
 */
final class TaskHost {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Runnable> tasks = new ArrayList<Runnable>();

    /** Queues the task; the first task of a batch schedules the batch's run. */
    void post(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
            if (tasks.size() > 1) {
                return;
            }
        }
        handler.post(new HostRunnable(this));
    }

    static void runTasks(TaskHost host) {
        ArrayList<Runnable> batch;
        synchronized (host.tasks) {
            batch = new ArrayList<Runnable>(host.tasks);
            host.tasks.clear();
        }
        for (Runnable task : batch) {
            task.run();
        }
    }
}
