/*
 * Relays interception callbacks to MonitorService's handler. A task interception posts message 12
 * carrying the TaskInfo after 100 ms. A plain interception posts 13 immediately. Package
 * interceptions are ignored.
 */
package app.core;

import android.os.Message;

import com.telteno.activitymonitor.TaskInfo;

final class TaskMonitorForwarder extends ActivityInterceptionListener.Stub {

	private MonitorService host;

	TaskMonitorForwarder(MonitorService monitor) {
		host = monitor;
	}

	@Override
	public final void onTaskInterception(TaskInfo taskInfo) {
		Message msg = host.handler.obtainMessage(12);
		msg.obj = taskInfo;
		host.handler.sendMessageDelayed(msg, 100);
	}

	@Override
	public final void onInterception() {
		Message msg = host.handler.obtainMessage(13);
		host.handler.sendMessage(msg);
	}

	@Override
	public final void onPackageInterception(String packageStarted) {
	}

}
