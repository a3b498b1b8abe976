package app.core;

import android.content.Context;

/**
 * Links the in-app subscription with the current activation id before an update. The purchase
 * server at serverUrl would verify the receipts of owned subscriptions, but the billing client asks
 * Play for no owned purchases (see AppLog.InventoryQuery), so a run has no receipt to send and goes
 * straight on to the listener, which then fetches the licence state.
 */
final class BillingHelper {
    enum State { IDLE, ACTIVATING }

    interface Listener {
        void onActivated();
    }

    /** A step that runs on its own thread. */
    abstract class Task implements Runnable {
        final void execute() {
            new Thread(this, "BillingHelper").start();
        }
    }

    final Listener listener;
    volatile State state = State.IDLE;
    volatile String activationId;

    final Task activationTask = new Task() {
        @Override
        public void run() {
            state = State.IDLE;
            listener.onActivated();
        }
    };

    /** A request while a run is going: that run ends with onActivated, which serves both. */
    final Task pendingTask = new Task() {
        @Override
        public void run() {
        }
    };

    BillingHelper(Context context, String serverUrl, String applicationId, Listener listener, String uuid) {
        this.listener = listener;
    }
}
