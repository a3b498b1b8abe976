package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Looks at the foreground again when the user unlocks the device or turns the screen on, so that a
 * blocked app left in front is intercepted again.
 */
final class PasswordReceiver extends BroadcastReceiver {
    private final TaskListener listener;

    PasswordReceiver(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            TaskListener.recheckTasks(listener, true);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            TaskListener.recheckTasks(listener, !listener.keyguardManager.isKeyguardLocked());
        }
    }
}
