package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the result of a security-code prompt to the watchers of the remote activity monitor.
 */
final class ScreenReceiver extends BroadcastReceiver {
    private final TaskListener listener;

    ScreenReceiver(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (intent.hasExtra("com.telteno.activitymonitor.extra.EXPLOITER_BEING_BLOCKED")) {
            TaskListener.onForegroundPasswordResult(listener, action);
        } else {
            TaskListener.onPasswordActivityResult(listener, action,
                    intent.getStringExtra("com.telteno.activitymonitor.extra.APPLICATION_BEING_BLOCKED_PACKAGE_NAME"));
        }
    }
}
