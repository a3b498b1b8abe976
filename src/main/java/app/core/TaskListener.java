/*
 * Routes foreground task changes from a TaskMonitor to registered remote
 * ActivityInterceptionListener callbacks, choosing one handler per task from a map keyed 1, 2 and
 * 3. The map holds a ForegroundAppWatcher at 1, a PasswordActivityWatcher at 2 and
 * LauncherActivities at 3, each added or removed by its own setter; every value is cast to
 * TaskMonitor2 when the map is walked. Tasks are offered to handlers in ascending key order, and
 * only the first one that accepts a task reports it to the callbacks. The static helpers pass
 * password-verification results to the watchers at keys 1 and 2. Three locks are used: lock for
 * the monitor and receivers, handlers for the map, and callbacks for the callback list.
 */
package app.core;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteCallbackList;
import android.util.Log;

import com.telteno.activitymonitor.TaskInfo;
import com.telteno.ms.accessibility.FsAccessibility;
import com.telteno.ms.accessibility.FsAccessibilityActivityMonitor;
import com.telteno.ms.engine.ProtectionService;

import java.util.Collection;
import java.util.TreeMap;

/*
 * Keeps track of current active task
 */
public final class TaskListener extends IActivityMonitor.ActivityMonitorStub implements TaskMonitor.Listener {
    /**
     * Guards activityMonitor and the two receiver fields in switchMonitor, startMonitor and
     * stopMonitor.
     */
    private final Object lock = new Object();
    final Context context;
    final KeyguardManager keyguardManager;
    /**
     * Raw TreeMap from Integer keys to handlers. Ascending iteration sets their priority, so key 1
     * is asked first.
     */
    final TreeMap handlers;
    private TaskMonitor activityMonitor;
    /**
     * Locked around both registration and broadcast, because a RemoteCallbackList allows only one
     * broadcast at a time.
     */
    private final RemoteCallbackList<ActivityInterceptionListener> callbacks;
    private ScreenReceiver screenReceiver;
    private PasswordReceiver passwordReceiver;

    /**
     * Passes a password verification result to the foreground app watcher.
     */
    static void onForegroundPasswordResult(TaskListener listener, String action) {
        // With no watcher at key 1, for example while foreground watching is off, or with an
        // unknown action, nothing happens.
        synchronized (listener.handlers) {
            ForegroundAppWatcher watcher = (ForegroundAppWatcher) listener.handlers.get(1);
            if (watcher != null) {
                if ("telteno.CustomBroadcastIntent.password_verification_success".equals(action)) {
                    // pendingTask is cleared under the watcher's own lock before the unlock
                    // callback runs.
                    synchronized (watcher) {
                        if (watcher.pendingTask != null) {
                            watcher.pendingTask = null;
                        }
                    }
                    watcher.unlockCallback.onUnlocked();
                } else if ("telteno.CustomBroadcastIntent.password_verification_fail".equals(action)) {
                    watcher.onVerificationFailed();
                } else if ("telteno.CustomBroadcastIntent.password_verification_cancel_by_system_ui".equals(action)) {
                    // A cancel by the system UI only sets a flag; it neither fails nor unlocks.
                    watcher.cancelledBySystemUi = true;
                }
            }
        }
    }

    /**
     * Passes a password verification result to the password activity watcher.
     * On success the pending activity is started if its token matches.
     */
    static void onPasswordActivityResult(TaskListener listener, String action, String token) {
        synchronized (listener.handlers) {
            PasswordActivityWatcher watcher = (PasswordActivityWatcher) listener.handlers.get(2);
            if (watcher != null) {
                if ("telteno.CustomBroadcastIntent.password_verification_success".equals(action)) {
                    // The pending intent is started only on success with a non-null token equal to
                    // the pending launch's token; a mismatch does nothing. Fail and system-UI
                    // cancel are both treated as a failed verification.
                    if (token != null) {
                        Context context = listener.context;
                        if (watcher.pendingLaunch != null && watcher.pendingLaunch.intent != null
                                && watcher.pendingLaunch.token != null && watcher.pendingLaunch.token.equals(token)) {
                            try {
                                context.startActivity(watcher.pendingLaunch.intent);
                            } catch (Exception e) {
                                // A failed launch is only logged and is not passed to the caller.
                                Log.e("TaskListener", "Failed to start pending activity", e);
                            }
                        }
                    }
                } else if ("telteno.CustomBroadcastIntent.password_verification_fail".equals(action)) {
                    watcher.onVerificationFailed();
                } else if ("telteno.CustomBroadcastIntent.password_verification_cancel_by_system_ui".equals(action)) {
                    watcher.onVerificationFailed();
                }
            }
        }
    }

    /**
     * Asks the handlers for a task to report and notifies callbacks of the first one found.
     */
    static void recheckTasks(TaskListener listener, boolean state) {
        // Works like onTaskChanged, but each handler produces a task itself from state. The first
        // non-null task in key order is reported and the remaining handlers are skipped.
        synchronized (listener.handlers) {
            for (Object key : listener.handlers.keySet()) {
                TaskMonitor2 handler = (TaskMonitor2) listener.handlers.get(key);
                TaskInfo taskInfo = handler.obtainTaskInfo(state);
                if (taskInfo != null) {
                    taskInfo.topActivity.getPackageName();
                    listener.notifyCallbacks(handler, taskInfo);
                    break;
                }
            }
        }
    }

    public TaskListener(ActivityMonitorService service) {
        // The application context is used for receivers, components and system services.
        this.context = service.getApplicationContext();
        // The monitor is chosen once here and is replaced only by switchMonitor.
        activityMonitor = createActivityMonitor();
        handlers = new TreeMap();
        callbacks = new RemoteCallbackList();
        keyguardManager = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    private TaskMonitor createActivityMonitor() {
        // The accessibility monitor needs both platform support and the saved flag; otherwise a
        // ForegroundTaskMonitor is used.
        boolean useAccessibility = FsAccessibility.isJellyBeanSupported(context) && FsAccessibility.isAccessibilityFlagSet(context);
        if (useAccessibility) {

            return new FsAccessibilityActivityMonitor(context);
        }

        return new ForegroundTaskMonitor(context);
    }

    /**
     * Switches activity monitoring to the accessibility service.
     * Returns true if switch was successful, otherwise returns false.
     */
    @Override
    public boolean switchMonitor() {
        TaskMonitor newMonitor;
        synchronized (lock) {
            // Returns false when the flag is already set, so a second call changes nothing.
            if (FsAccessibility.isAccessibilityFlagSet(context)) {
                return false;
            }

            // Enable accessibility flag
            FsAccessibility.setAccessibilityFlag(context);

            // Clear malfunction state
            FeatureSettings.getInstance().getAppControlHelper().usageTracker.setSettingBoolean(ApplicationControl.Setting.MALFUNCTION_STATUS, false);

            // Start ProtectionService
            ProtectionService.start(context);

            // Built after the flag is set, so createActivityMonitor picks the accessibility
            // monitor when it is supported; otherwise this is a new ForegroundTaskMonitor.
            newMonitor = createActivityMonitor();
            // Monitoring carries over only when isPaused() reports true. The old monitor then gets
            // isActive(), as in stopMonitor, and the new one gets shouldMonitor(this), as in
            // startMonitor. The receivers stay registered throughout.
            if (activityMonitor.isPaused()) {
                activityMonitor.isActive();
                newMonitor.shouldMonitor(this);
            }
            activityMonitor = newMonitor;
        }

        return true;
    }

    @Override
    public boolean registerListener(ActivityInterceptionListener listener) {
        boolean ret;
        // Held so that registration waits for any broadcast in notifyCallbacks to finish.
        synchronized (callbacks) {
            ret = callbacks.register(listener);
        }

        return ret;
    }

    @Override
    public boolean unregisterListener(ActivityInterceptionListener listener) {
        boolean ret;
        synchronized (callbacks) {
            ret = callbacks.unregister(listener);
        }

        return ret;
    }

    @Override
    public void setForegroundWatcherState(int flags) {
        synchronized (handlers) {
            // Non-zero flags keep one watcher, created on first use, and reset its exemptions.
            // Flags of 0 remove the watcher along with any pending state it held.
            if (flags != 0) {
                ForegroundAppWatcher foregroundPasswordActivityWatcher
                        = (ForegroundAppWatcher) handlers.get(1);
                if (foregroundPasswordActivityWatcher == null) {
                    foregroundPasswordActivityWatcher = new ForegroundAppWatcher(context);
                    handlers.put(1, foregroundPasswordActivityWatcher);
                }
                foregroundPasswordActivityWatcher.resetExemptions(flags);
            } else {
                handlers.remove(Integer.valueOf(1));
            }
        }
    }

    @Override
    public void setLauncherMonitor(boolean enable) {
        synchronized (handlers) {
            if (enable) {
                // Enabling puts a new LauncherActivities at key 3, replacing any earlier one in
                // the map.
                handlers.put(3, new LauncherActivities(context));
            } else {
                // Disabling unregisters the removed entry's receiver, if it has one, and clears
                // that field.
                LauncherActivities launcherActivities = (LauncherActivities) handlers.remove(Integer.valueOf(3));
                if (launcherActivities != null) {
                    if (launcherActivities.receiver != null) {
                        launcherActivities.context.unregisterReceiver(launcherActivities.receiver);
                        launcherActivities.receiver = null;
                    }
                }
            }
        }
    }

    @Override
    public void setPasswordVerificationMonitor(boolean enable) {
        synchronized (handlers) {
            if (enable) {
                // Each enable installs a fresh watcher at key 2, replacing the previous one.
                handlers.put(2, new PasswordActivityWatcher(context, this));
            } else {
                handlers.remove(Integer.valueOf(2));
            }
        }
    }

    @Override
    public void startMonitor() {
        synchronized (lock) {
            // Acts only when isPaused() is false; stopMonitor acts only when it is true.
            if (!activityMonitor.isPaused()) {
                activityMonitor.shouldMonitor(this);
                // Old receivers are dropped first, so a repeated start never leaves two
                // registrations of either receiver.
                unregisterReceivers();
                // register Listener for password Verification
                screenReceiver = new ScreenReceiver(this);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("telteno.CustomBroadcastIntent.password_verification_success");
                intentFilter.addAction("telteno.CustomBroadcastIntent.password_verification_fail");
                intentFilter.addAction("telteno.CustomBroadcastIntent.password_verification_cancel_by_system_ui");
                context.registerReceiver(screenReceiver, intentFilter);

                // passwordReceiver receives user-present, screen-off and screen-on broadcasts.
                passwordReceiver = new PasswordReceiver(this);
                IntentFilter passwordFilter = new IntentFilter();
                passwordFilter.addAction(Intent.ACTION_USER_PRESENT);
                passwordFilter.addAction(Intent.ACTION_SCREEN_OFF);
                passwordFilter.addAction(Intent.ACTION_SCREEN_ON);
                context.registerReceiver(passwordReceiver, passwordFilter);
            }
        }
    }

    @Override
    public void stopMonitor() {
        synchronized (lock) {
            // Calls isActive() on the monitor and drops both receivers; when isPaused() is false,
            // nothing happens.
            if (activityMonitor.isPaused()) {
                activityMonitor.isActive();
                unregisterReceivers();
            }
        }
    }

    /**
     * Null checks let this run with either receiver absent; every caller holds lock.
     */
    private void unregisterReceivers() {
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        if (passwordReceiver != null) {
            context.unregisterReceiver(passwordReceiver);
            passwordReceiver = null;
        }
    }

    /**
     * Called by activityMonitor when task changed
     */
    @Override
    public void onTaskChanged(TaskInfo taskInfo) {
        // A null task is ignored.
        if (taskInfo != null) {
            synchronized (handlers) {
                // Only the first handler in key order whose isMonitored accepts the task reports
                // it. Example: a task accepted by keys 1 and 3 reaches the callbacks only through
                // the ForegroundAppWatcher.
                for (TaskMonitor2 handler : (Collection<TaskMonitor2>) handlers.values()) {
                    if (handler.isMonitored(taskInfo)) {
                        notifyCallbacks(handler, taskInfo);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Notify callbacks
     */
    void notifyCallbacks(TaskMonitor2 handler, TaskInfo task) {
        synchronized (callbacks) {
            // beginBroadcast returns the number of callbacks; items are visited from the last
            // index down to 0. finishBroadcast must follow before another broadcast can begin.
            int i = callbacks.beginBroadcast();
            while (i > 0) {
                i--;
                // The handler decides what each callback receives for the task.
                handler.reportTask(callbacks.getBroadcastItem(i), task);
            }
            callbacks.finishBroadcast();
        }
    }

}
