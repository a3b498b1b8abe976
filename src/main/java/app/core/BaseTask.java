package app.core;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A queue worker on its own thread. Each queued task gets onStart, then onRun unless the worker
 * was cancelled, then onStop, and is saved to the job table after each step.
 */
public abstract class BaseTask {
    protected final LinkedBlockingQueue<Mode> jobs = new LinkedBlockingQueue<Mode>();
    protected final JobDatabase db;
    protected final HandlerContext context;
    /** Set by stop(); cleared by the subclass when it queues a new task. */
    protected boolean cancelled = false;
    private final Thread worker;

    protected BaseTask(HandlerContext context, String name, JobDatabase db) {
        this.context = context;
        this.db = db;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                work();
            }
        }, name);
        worker.setDaemon(true);
        worker.start();
    }

    private void work() {
        for (;;) {
            Mode task;
            running = true;
            try {
                Mode next = jobs.poll();
                if (next == null) {
                    running = false;
                    onIdle();
                    next = jobs.take();
                    running = true;
                }
                task = next;
            } catch (InterruptedException e) {
                return;
            }
            running = true;
            boolean stopped = false;
            try {
                onStart(task);
                db.saveItem(task);
                if (!isCancelled()) {
                    onRun(task);
                } else if (task.priority == 0) {
                    task.priority = 103;
                }
                stopped = true;
                onStop(task);
                db.saveItem(task);
            } catch (RuntimeException e) {
                AppLog.LogChannel.log("task failed: " + e);
                try {
                    if (!stopped) {
                        onStop(task);
                    }
                    db.saveItem(task);
                } catch (RuntimeException e2) {
                    AppLog.LogChannel.log("task failed: " + e2);
                }
            }
            running = false;
        }
    }

    public final synchronized boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the running task and ends the ones still queued as cancelled (103). */
    public final void stop() {
        synchronized (this) {
            cancelled = true;
        }
        cancel();
        Mode task;
        while ((task = jobs.poll()) != null) {
            task.cancel();
            task.priority = 103;
            onStop(task);
            db.saveItem(task);
        }
    }

    /** True while a task is queued or running. */
    public final boolean isBusy() {
        return !jobs.isEmpty() || running;
    }

    private volatile boolean running;

    protected abstract void onStart(Mode task);

    protected abstract void onRun(Mode task);

    protected abstract void onStop(Mode task);

    /** Called when the queue has run dry, before the worker waits for the next task. */
    protected void onIdle() {
        // Workers that hold nothing between tasks have nothing to release here.
    }

    /** Unblocks a task that is running; stop() calls it after setting cancelled. */
    protected void cancel() {
        // Workers whose tasks never block have nothing to unblock.
    }
}
