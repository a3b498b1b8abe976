package app.core;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * A load that runs on an executor and is cancelled when it is still pending at its deadline.
 * State: 0 running, 1 done, 2 timed out.
 */
class LoadTask {
    final Object lock = new Object();
    Future<?> pending;
    private volatile int state;

    /** Starts the work; CompletionTask cancels it if it has not finished after timeoutMillis. */
    final void start(ExecutorService executor, final Runnable work, Handler handler, long timeoutMillis) {
        synchronized (lock) {
            setState(0);
            pending = executor.submit(new Runnable() {
                @Override
                public void run() {
                    work.run();
                    synchronized (lock) {
                        pending = null;
                        setState(1);
                    }
                }
            });
        }
        handler.postDelayed(new CompletionTask(this), timeoutMillis);
    }

    void cancel() {
        synchronized (lock) {
            if (pending != null) {
                pending.cancel(true);
                pending = null;
            }
        }
    }

    void setState(int state) {
        this.state = state;
    }

    final int getState() {
        return state;
    }
}
