package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;

/**
 * Schedules the runs of UpdateService: the periodic update check (an alarm), an update asked for
 * now or soon, and the update left pending until activation. When the next periodic check is due
 * is the subclass's computeDelay().
 */
public abstract class AppUpdateManager {
    /** The UpdateService type of a regular update run. */
    private static final int REGULAR_UPDATE = 1;

    private static AppUpdateManager instance;

    protected final Context context;

    protected AppUpdateManager() {
        this.context = MobileSecurityApplication.getInstance();
    }

    public static synchronized AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new CheckScheduleDelay();
        }
        return instance;
    }

    /** Milliseconds until the next periodic check; negative when it is overdue. */
    protected abstract long computeDelay();

    /** The delay until the next periodic check, which is stored as the scheduled update time. */
    public final long getNextDelay() {
        long delay = Math.max(0L, computeDelay());
        ApplicationSettings.getInstance().setScheduledUpdateTime(System.currentTimeMillis() + delay);
        return delay;
    }

    /** Sets the alarm that starts a regular update run after delayMs; it replaces an earlier one. */
    public final void scheduleCheck(long delayMs) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("com.telteno.updater.UpdaterService.SERVICE_TYPE", REGULAR_UPDATE);
        PendingIntent operation = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Math.max(0L, delayMs), operation);
    }

    /** An update run now (delay 0 or less) or after delayMs. */
    public final void scheduleUpdate(long delayMs) {
        if (delayMs <= 0) {
            UpdateService.startUpdate(REGULAR_UPDATE);
        } else {
            scheduleCheck(delayMs);
        }
    }

    /** An update run after delayMs, e.g. to fetch new settings. */
    public final void requestUpdate(long delayMs) {
        scheduleCheck(delayMs);
    }

    /** The delay until the next periodic check, for scheduleUpdate after a first activation. */
    public final long getUpdateInfo() {
        return getNextDelay();
    }

    /** The delay until the periodic check as now scheduled. */
    public final long getCurrent() {
        return getNextDelay();
    }

    /** Keeps the periodic check alarm set when protection starts. */
    public final void apply(long delayMs) {
        scheduleCheck(delayMs);
    }

    /** The UpdateService type of the update left pending until activation; 0 for none. */
    public final int getPendingUpdate() {
        return ApplicationSettings.getInstance().getPendingUpdate();
    }

    /** Runs the pending update, if any, and clears it. */
    public final void applyPendingUpdate(int serviceType) {
        if (serviceType != 0) {
            ApplicationSettings.getInstance().setPendingUpdate(0);
            UpdateService.startUpdate(serviceType);
        }
    }
}
