/*
 * Declares how task information is obtained, reported to a listener, and checked for monitoring.
 */
package app.core;

import com.telteno.activitymonitor.TaskInfo;

public interface TaskMonitor2 {
	
	public abstract TaskInfo obtainTaskInfo(boolean forApp);
	
	public abstract void reportTask(ActivityInterceptionListener req, TaskInfo info);
	
	
	public abstract boolean isMonitored(TaskInfo info);
}
