package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Polls the foreground task at a fixed rate.
 */
public final class RecentTaskPoller {

    private RecentTaskPoller() {
    }

    /**
     * Ticks its listener every half second on a thread of its own while registered.
     */
    public static class Impl implements ActivityWatchable, Runnable {
        static final long INTERVAL_MS = 500L;
        private final ActivityWatchable.Listener listener;
        private HandlerThread thread;
        private Handler handler;

        public Impl(Context context, ActivityWatchable.Listener listener) {
            this.listener = listener;
        }

        @Override
        public synchronized boolean register() {
            if (thread == null) {
                thread = new HandlerThread("RecentTaskPoller");
                thread.start();
                handler = new Handler(thread.getLooper());
                handler.postDelayed(this, INTERVAL_MS);
            }
            return true;
        }

        @Override
        public synchronized boolean unregister() {
            if (thread != null) {
                handler.removeCallbacks(this);
                thread.quit();
                thread = null;
                handler = null;
            }
            return false;
        }

        @Override
        public void run() {
            listener.refresh();
            synchronized (this) {
                if (handler != null) {
                    handler.postDelayed(this, INTERVAL_MS);
                }
            }
        }
    }
}
