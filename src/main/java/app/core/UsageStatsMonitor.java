package app.core;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;

import com.telteno.activitymonitor.TaskInfo;

/**
 * Reads the foreground app from the usage statistics (which need the usage-access permission):
 * the last activity moved to the foreground since monitoring began.
 */
final class UsageStatsMonitor {
    private final Context context;
    private long since = -1L;
    private ComponentName last;

    UsageStatsMonitor(Context context) {
        this.context = context;
    }

    synchronized void registerRefresh() {
        since = System.currentTimeMillis() - 60000L;
        last = null;
    }

    synchronized void unregisterRefresh() {
        since = -1L;
        last = null;
    }

    /** The current foreground task, or null when nothing is known. */
    synchronized TaskInfo getForegroundTask() {
        if (since < 0) {
            return null;
        }
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm != null) {
            long now = System.currentTimeMillis();
            UsageEvents events = usm.queryEvents(since, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && event.getClassName() != null) {
                    last = new ComponentName(event.getPackageName(), event.getClassName());
                }
            }
            since = now;
        }
        if (last == null) {
            return null;
        }
        TaskInfo task = new TaskInfo();
        task.baseActivity = last;
        task.topActivity = last;
        return task;
    }
}
