package app.core;

import android.content.Context;

import com.telteno.activitymonitor.TaskInfo;

/**
 * One rule of the remote activity monitor: it decides whether a foreground task is allowed and
 * reports the tasks that are not to the interception listener.
 */
public abstract class TaskWatcher implements TaskMonitor2 {
    protected final Context context;
    private TaskInfo lastSeen;

    protected TaskWatcher(Context context) {
        this.context = context;
    }

    protected abstract boolean isAllowed(TaskInfo task);

    public abstract void onTaskChanged(ActivityInterceptionListener listener, TaskInfo task);

    /** The last task seen, when it is not allowed; asked again after unlock or screen on. */
    @Override
    public TaskInfo obtainTaskInfo(boolean recheck) {
        TaskInfo task;
        synchronized (this) {
            task = lastSeen;
        }
        if (!recheck || task == null || task.topActivity == null) {
            return null;
        }
        return isAllowed(task) ? null : task;
    }

    @Override
    public void reportTask(ActivityInterceptionListener listener, TaskInfo info) {
        onTaskChanged(listener, info);
    }

    @Override
    public boolean isMonitored(TaskInfo info) {
        synchronized (this) {
            lastSeen = info;
        }
        return info.topActivity != null && info.baseActivity != null && !isAllowed(info);
    }
}
