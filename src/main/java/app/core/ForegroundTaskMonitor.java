package app.core;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telteno.activitymonitor.TaskInfo;
import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public final class ForegroundTaskMonitor
implements TaskMonitor, ActivityWatchable.Listener
{
    /**
     * legacyApi and hasRecentTasksApi split exactly at level 16; useUsageStats also requires level
     * 20.
     */
    private static final boolean legacyApi = AndroidVersion.getSdkInt() < 16;
    private static final boolean hasRecentTasksApi = AndroidVersion.getSdkInt() >= 16;
    private static final boolean useUsageStats = AndroidVersion.getSdkInt() >= 20;
    private final ActivityWatchable poller;
    private final ActivityManager activityManager;
    private final PermissionObserver permissionUpdateObserver;
    private boolean active = false;
    private TaskMonitor.Listener listener = null;
    private LogcatReader permissionObserver = null;
    private TimeChangeReceiver timeReceiver = null;
    private TaskInfo lastTask = new TaskInfo();
    private final Context context;
    private UsageStatsMonitor usageStats;

    public ForegroundTaskMonitor(Context paramContext)
    {
        this.context = paramContext.getApplicationContext();
        this.activityManager = ((ActivityManager)this.context.getSystemService("activity"));
        this.permissionUpdateObserver = new PermissionObserver();
        this.poller = (hasRecentTasksApi ? new RecentTaskPoller.Impl(this.context, this) : new ActivityWatcher(this));
        if (useUsageStats)
            this.usageStats = new UsageStatsMonitor(this.context);
    }

    /**
     * Despite the name, this starts monitoring: it stores the listener, registers the poller and
     * reports the current task at once. It returns false, with no initial report, when
     * registration fails.
     */
    @Override
    public final boolean shouldMonitor(TaskMonitor.Listener paramProtectionMonitor)
    {
        synchronized(this){
	        if (useUsageStats)
	            this.usageStats.registerRefresh();
	        this.listener = paramProtectionMonitor;
	        this.active = this.poller.register();
	        if (!this.active)
	        {
	            if (useUsageStats)
	                this.usageStats.unregisterRefresh();
	    		return false;
	        }

	        checkTask(false);
        }
        return true;
    }

    /**
     * Despite the name, this stops monitoring: it stops the log reader, drops the listener and
     * unregisters the poller. It returns true when the poller says it is no longer registered.
     */
    @Override
    public final boolean isActive()
    {
    	synchronized(this){
	        if (this.permissionObserver != null)
	        {
	            this.permissionObserver.stop();
	            this.permissionObserver.deleteObservers();
	        }
	        this.permissionObserver = null;
	        if (this.timeReceiver != null)
	        {
	            this.context.unregisterReceiver(this.timeReceiver);
	            this.timeReceiver = null;
	        }
	        this.listener = null;
	        this.active = this.poller.unregister();
	        if (useUsageStats)
	            this.usageStats.unregisterRefresh();
		    return !this.active;
    	}
    }

    @Override
    public final boolean isPaused()
    {
        return (this.listener != null) && (this.active);
    }

    @Override
    public final synchronized void refresh()
    {
        // From level 20 up, usage stats decide the foreground task and checkTask is bypassed. If
        // usage stats report nothing, the listener gets no call.
        if (useUsageStats)
        {
            TaskInfo localTaskInfo = this.usageStats.getForegroundTask();
            if ((localTaskInfo != null) && (this.listener != null))
            {
                fetchTopTask(false);
                String str = MobileSecurityApplication.getInstance().getPackageName();
                // When both the usage-stats task and lastTask belong to this app, the fuller
                // lastTask is reported instead.
                boolean bool = str.equals(localTaskInfo.topActivity.getPackageName());
                if (lastTask.baseActivity != null){
                	bool &= (str.equals(lastTask.baseActivity.getPackageName()));
                }
                if (bool)
                	listener.onTaskChanged(lastTask);
                else
                	listener.onTaskChanged(localTaskInfo);
            }
            return;
        }
        checkTask(true);
    }

    private synchronized void checkTask(boolean paramBoolean)
    {
        if (this.listener == null)
            return;
        TaskInfo localTaskInfo = fetchTopTask(paramBoolean);
        // On level 16 and up, a top task with no running activities is dropped without notifying
        // the listener.
        if ((hasRecentTasksApi) && (localTaskInfo != null) && (localTaskInfo.runningActivityCount == 0))
            return;
        // Below level 16 the permission log is read only while settings is in front. The reader is
        // created once and reused; the time receiver is registered once and removed when settings
        // leaves.
        if ((legacyApi) && (localTaskInfo != null))
        {
            // while the settings app is in front, watch its permission log output
            if ((localTaskInfo.baseActivity.getPackageName().equals("com.android.settings")) || (localTaskInfo.topActivity.getPackageName().equals("com.android.settings")))
            {
                if (this.permissionObserver == null)
                {
                    this.permissionObserver = new LogcatReader("AppSecurityPermissions:I *:S");
                    this.permissionObserver.addObserver(this.permissionUpdateObserver);
                }
                this.permissionObserver.start();
                if (this.timeReceiver == null)
                {
                    this.timeReceiver = new TimeChangeReceiver();
                    IntentFilter localIntentFilter = new IntentFilter();
                    localIntentFilter.addAction("android.intent.action.TIME_SET");
                    localIntentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
                    this.context.registerReceiver(this.timeReceiver, localIntentFilter);
                }
            }
            else
            {
                if (this.permissionObserver != null)
                {
                    this.permissionObserver.stop();
                    this.permissionObserver = null;
                }
                if (this.timeReceiver != null)
                {
                	context.unregisterReceiver(timeReceiver);
                	timeReceiver = null;
                }
            }
        }
        // localTaskInfo can be null here (no tasks, or no match), so the listener must accept
        // null.
        listener.onTaskChanged(localTaskInfo);
    }

    /**
     * On level 16 and up this returns the shared lastTask, overwritten in place on every call, so
     * callers that keep it see later updates. Older paths return a new TaskInfo. It returns null
     * when no task is listed.
     */
    private TaskInfo fetchTopTask(boolean paramBoolean)
    {
        List localList = this.activityManager.getRunningTasks(hasRecentTasksApi ? 1 : 4);
        if (localList.isEmpty())
            return null;
        boolean bool = hasRecentTasksApi;
        if (bool)
        {
            ActivityManager.RunningTaskInfo topTask = (ActivityManager.RunningTaskInfo)localList.get(0);
            // An id of -1 is treated the same as no task.
            if (topTask.id == -1)
                return null;
            lastTask.baseActivity = topTask.baseActivity;
            lastTask.topActivity = topTask.topActivity;
            lastTask.runningActivityCount = topTask.numRunning;
            lastTask.id= topTask.id;
            return lastTask;
        }
        // Running tasks are matched against up to six recent tasks to recover the base intent; the
        // first running match wins.
        List recentTasks = this.activityManager.getRecentTasks(6, 1);
        Iterator localIterator1 = localList.iterator();
        while (localIterator1.hasNext())
        {
            ActivityManager.RunningTaskInfo topTask = (ActivityManager.RunningTaskInfo)localIterator1.next();
            if ((topTask.numRunning > 0) && (topTask.id != -1))
            {
                Iterator localIterator3 = recentTasks.iterator();
                while (localIterator3.hasNext())
                {
                    ActivityManager.RecentTaskInfo localRecentTaskInfo2 = (ActivityManager.RecentTaskInfo)localIterator3.next();
                    if (localRecentTaskInfo2.id == topTask.id)
                    {
                        TaskInfo localTaskInfo2 = new TaskInfo();
                        localTaskInfo2.baseIntent = localRecentTaskInfo2.baseIntent;
                        localTaskInfo2.baseActivity = topTask.baseActivity;
                        localTaskInfo2.topActivity = topTask.topActivity;
                        return localTaskInfo2;
                    }
                }
            }
        }
        // With no match, the first listed task is used and its intent is built from its base
        // activity.
        ActivityManager.RunningTaskInfo topTask = (ActivityManager.RunningTaskInfo)localList.get(0);
        int i = topTask.id;
        if (!paramBoolean)
        {
            TaskInfo localTaskInfo = new TaskInfo();
            localTaskInfo.baseIntent = new Intent();
            localTaskInfo.baseIntent.setComponent(topTask.baseActivity);
            localTaskInfo.baseActivity = topTask.baseActivity;
            localTaskInfo.topActivity = topTask.topActivity;
            return localTaskInfo;
        }
        // wait for another task to come to the front
        int j = 10;
        while (j-- > 0)
        {
            List localList1 = this.activityManager.getRunningTasks(4);
            if (localList1.isEmpty())
                return null;
            Iterator localIterator2 = localList1.iterator();
            while (localIterator2.hasNext())
            {
                ActivityManager.RunningTaskInfo runningTaskInfo2 = (ActivityManager.RunningTaskInfo)localIterator2.next();
                if (runningTaskInfo2.numRunning <= 0)
                	continue;
                // Reaching the old top id ends this round, so only tasks listed ahead of it count
                // as a new foreground task.
                if (i == runningTaskInfo2.id)
                	break;

                TaskInfo localTaskInfo1 = new TaskInfo();
                localTaskInfo1.baseIntent = new Intent();
                localTaskInfo1.baseIntent.setComponent(runningTaskInfo2.baseActivity);
                localTaskInfo1.baseActivity = runningTaskInfo2.baseActivity;
                localTaskInfo1.topActivity = runningTaskInfo2.topActivity;
                return localTaskInfo1;
            }
            try
            {
                Thread.sleep(100L);
            }
            catch (InterruptedException localInterruptedException)
            {
            }
        }
        return null;
    }

    /**
     * Runs on time or time zone changes so the log reader's start time is reset.
     */
    private synchronized void pollPermissions()
    {
        if (this.permissionObserver != null)
            this.permissionObserver.resetStartTime();
    }

    /**
     * On the uninstall-permission log line, a made-up settings app-details task is reported, as if
     * that screen were in front.
     */
    final class PermissionObserver
    implements Observer
    {
        @Override
        public final void update(Observable paramObservable, Object paramObject)
        {
            // paramObject must be a String; anything else throws ClassCastException.
            if (((String)paramObject).contains("Ignoring unknown permission:com.telteno.ms.kpn.zm.UNINSTALL"))
            {
                ComponentName localComponentName = new ComponentName("com.android.settings", "com.android.settings.Settings");
                TaskInfo localTaskInfo = new TaskInfo();
                localTaskInfo.baseIntent = new Intent("android.intent.action.MAIN");
                localTaskInfo.baseIntent.setComponent(localComponentName);
                localTaskInfo.baseActivity = localComponentName;
                localTaskInfo.topActivity = new ComponentName("com.android.settings", ".applications.InstalledAppDetails");
                ForegroundTaskMonitor.this.listener.onTaskChanged(localTaskInfo);
            }
        }
    }

    final class TimeChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context paramContext, Intent paramIntent)
        {
            String str = paramIntent.getAction();
            if ((str.equals("android.intent.action.TIME_SET")) || (str.equals("android.intent.action.TIMEZONE_CHANGED")))
                ForegroundTaskMonitor.this.pollPermissions();
        }
    }
}
