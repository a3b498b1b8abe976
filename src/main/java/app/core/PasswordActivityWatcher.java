package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.telteno.activitymonitor.TaskInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The application-control rule of parental control. On every foreground change it adds the time
 * spent to the time-limited app that was in front and starts a new day's usage when the day
 * changes. It intercepts an app that is always blocked, or a time-limited one whose daily time is
 * used up or that is used outside the day's allowed hours; after the security code the app is
 * opened again.
 */
final class PasswordActivityWatcher extends TaskWatcher {

    /** The app to open again once the code has been entered for it (token: its package). */
    static final class PendingLaunch {
        final Intent intent;
        final String token;

        PendingLaunch(Intent intent, String token) {
            this.intent = intent;
            this.token = token;
        }
    }

    volatile PendingLaunch pendingLaunch;
    private String currentPackage;
    private long currentSince;

    PasswordActivityWatcher(Context context, TaskListener owner) {
        super(context);
    }

    private static ApplicationControl store() {
        return FeatureSettings.getInstance().getAppControlHelper().usageTracker;
    }

    @Override
    protected boolean isAllowed(TaskInfo task) {
        ComponentName top = task.topActivity;
        String pkg = top.getPackageName();
        ApplicationControl store = store();
        account(store, pkg);
        if (pkg.equals(context.getPackageName()) || store.isAppMissing(pkg)) {
            return true;
        }
        AppAccessManager.Policy policy = store.getPolicyFor(pkg, top.getClassName());
        if (policy == AppAccessManager.Policy.BlockAlways) {
            return false;
        }
        if (policy != AppAccessManager.Policy.AllowWithTimeLimits || !timeLimitsEnabled(store)) {
            return true;
        }
        if (FeatureSettings.getInstance().getAppControlHelper().getRemainingTimeMillis() <= 0) {
            return false;
        }
        return isWithinAllowedHours(store);
    }

    private static boolean timeLimitsEnabled(ApplicationControl store) {
        Integer value = store.getSettingInteger2(ApplicationControl.Setting.TIME_LIMITS_ENABLED);
        return value != null && value.intValue() == 1;
    }

    /** Inside one of today's time ranges; a day without ranges has no hours limit. */
    private static boolean isWithinAllowedHours(ApplicationControl store) {
        Calendar now = Calendar.getInstance();
        UsageSchedule today = store.getUsageLimits(now.get(Calendar.DAY_OF_WEEK));
        if (today == null) {
            return false;
        }
        ArrayList<TimeRange> ranges = today.timeLimits;
        if (ranges == null || ranges.isEmpty()) {
            return true;
        }
        int second = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        for (TimeRange range : ranges) {
            if (second >= range.start && second < range.end) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the time since the last change to the time-limited app that was in front, and clears
     * the usage when a new day has begun.
     */
    private synchronized void account(ApplicationControl store, String pkg) {
        long now = System.currentTimeMillis();
        Date lastUsed = store.getLastUsedDate();
        if (lastUsed != null && lastUsed.getTime() > 0 && !sameDay(lastUsed.getTime(), now)) {
            store.resetUsage();
        }
        if (currentPackage != null && now > currentSince && !store.isAppMissing(currentPackage)
                && store.getPolicyFor(currentPackage, null) == AppAccessManager.Policy.AllowWithTimeLimits) {
            long used = store.getUsageTime(currentPackage) + (now - currentSince);
            store.setUsageTime(currentPackage, (int) Math.min(used, Integer.MAX_VALUE));
            store.setLastUsed(currentPackage, new Date(now));
        }
        currentPackage = pkg;
        currentSince = now;
    }

    private static boolean sameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public void onTaskChanged(ActivityInterceptionListener listener, TaskInfo task) {
        String pkg = task.topActivity.getPackageName();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        pendingLaunch = new PendingLaunch(launch, pkg);
        try {
            listener.onTaskInterception(task);
        } catch (RemoteException e) {
            // the monitor service is gone; it restarts and registers again
        }
    }

    /** The code was not entered: the blocked app is left for the home screen. */
    void onVerificationFailed() {
        pendingLaunch = null;
        UsageStatsTracker.HomeLauncher.launchHome(context);
    }
}
