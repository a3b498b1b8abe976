/*
 * Declares a task monitor that can be paused or active and notifies a Listener with TaskInfo
 * whenever the task changes.
 */
package app.core;

import com.telteno.activitymonitor.TaskInfo;

public interface TaskMonitor {
    boolean shouldMonitor(Listener listener);
    boolean isPaused();
    boolean isActive();

    interface Listener {
        void onTaskChanged(TaskInfo taskInfo);
    }
}
