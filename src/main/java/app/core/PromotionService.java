/*
 * Started service that handles promotion messages. On each start it does one of three things:
 * opens the promotion URL in a browser, shows the promotion notification and schedules the next
 * one, or only schedules. After a URL launch every later start stops at once, because the launched
 * flag stays set. scheduleAlarm sets an alarm that starts this service again without extras, so
 * that start shows the notification. computeDelay picks the next day and time from the promotion's
 * dates, interval and saved schedule. Every start ends with stopSelf for its own startId.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.format.Time;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;

import java.util.Calendar;
import java.util.Date;

public class PromotionService extends Service
{

    @Override
    public void onCreate()
    {
    }

    /**
     * Requests a schedule-only start, so no notification is shown on this call.
     */
    public synchronized static void schedule( MobileSecurityApplication context )
    {
        Intent intent = new Intent(context, PromotionService.class);
        intent.putExtra("com.telteno.promotionmessage.notify.scheduleOnly", true);
        context.startService(intent);
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        super.onStartCommand(intent, flags, startId);

        ApplicationSettings settings = ApplicationSettings.getInstance();

        // Once the promotion URL has been opened, nothing more is shown or scheduled.
        if (settings.isPromotionMessageUrlLaunched())
        {
            stopSelf(startId);
            return START_STICKY;
        }

        if (intent == null)
        {
            stopSelf(startId);
            return START_STICKY;
        }

        /* Get the update status reference */
        PromotionInfo promotion = FsmsUpdateInformation.getInstance(this).parseUpdateInfo();

        // A launch URL is acted on only when it equals the current promotion's URL; otherwise the
        // start falls through to the notify or schedule paths.
        String launchUrl = intent.getStringExtra("com.telteno.promotionmessage.notify.launchUrl");

        boolean bScheduleOnly = intent.getBooleanExtra("com.telteno.promotionmessage.notify.scheduleOnly", false);

        if (promotion != null)
        {
            if (launchUrl != null && launchUrl.equals(promotion.url.toString()))
            {
                // Launch the browser.
                Intent promotionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));

                promotionIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                promotionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.getApplicationContext().startActivity(promotionIntent);

                // Resetting the scheduled time to 0 makes computeDelay treat any later promotion
                // as unscheduled.
                settings.setScheduledPromotionTime(new Date(0));
                settings.setPromotionMessageUrlLaunched(true);
            }
            else if (!bScheduleOnly)
            {
                // Put promotion message to notification bar.
                NotificationHelper notificationHelper = new NotificationHelper(MobileSecurityApplication.getInstance());

                // Notification ID -18 is cancelled first, so the message is shown anew rather than
                // left in place.
                notificationHelper.notificationManager.cancel(-18);
                notificationHelper.showNotification(-18, new Object[]{ promotion.title, promotion.url.toString() });

                // Schedule next message.
                long delay;

                // Only a positive delay is scheduled. -1 past the end date, or a time already
                // passed, leaves no alarm.
                if (promotion != null && (delay = computeDelay(promotion)) > 0)
                {
                    scheduleAlarm(this, delay);
                }
            }
            else
            {
                // Schedule next message.
                long delay;

                if (promotion != null && (delay = computeDelay(promotion)) > 0)
                {
                    scheduleAlarm(this, delay);
                }
            }
        }

        // Runs on every path, so the service does not stay running after handling this start.
        stopSelf(startId);

        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        return null;
    }

    /**
     * Schedules a one-shot RTC alarm that starts this service with no extras after waitTime ms,
     * and saves the absolute time in settings for computeDelay.
     */
    private static boolean scheduleAlarm( PromotionService service, long waitTime )
    {
        AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(service, PromotionService.class);
        // FLAG_CANCEL_CURRENT cancels an earlier PendingIntent for the same request, so only the
        // latest schedule can deliver.
        PendingIntent pendingIntent = PendingIntent.getService(service, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (alarmManager != null && pendingIntent != null)
        {
            Calendar c = Calendar.getInstance();
            long timeInMillis = c.getTimeInMillis() + waitTime;

            alarmManager.set(AlarmManager.RTC, timeInMillis, pendingIntent);

            ApplicationSettings settings = ApplicationSettings.getInstance();

            settings.setScheduledPromotionTime(new Date(timeInMillis));

            return true;
        }
        return false;
    }

    /**
     * Returns the ms until the next promotion time, -1 past the end date, or a zero or negative
     * value when the target has already passed. The target is today plus daysExtend at the
     * promotion's hour and minute, except that a still-future saved time is returned as it is.
     */
    private static long computeDelay( PromotionInfo promotion )
    {
        Calendar c = Calendar.getInstance();
        Time promotionTime = promotion.time;
        long now = c.getTime().getTime();
        int daysExtend = 0;
        long scheduledTime = ApplicationSettings.getInstance().getScheduledPromotionTime().getTime();

        // Before the start date, daysExtend is the whole days until the start, truncated. Example:
        // 2.5 days away gives 2.
        if (now < promotion.startDate.getTime())
        {
            // compute days before promotion start time.
            daysExtend = (int) (new TimeSpan(promotion.startDate.getTime() - c.getTime().getTime()).milliseconds / (24 * 3600 * 1000));
        }
        else if (scheduledTime == 0L)
        {
            // No scheduled promotion message: today at the promotion time if at least 2 minutes away, otherwise tomorrow.
            if (((c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE) + 2) > (promotionTime.hour * 100 + promotionTime.minute)))
            {
                // Compared as HHMM numbers. With a 09:30 promotion, 09:29 gives 931 > 930, so
                // tomorrow; 09:28 gives 930, which is not greater, so today.
                daysExtend++;
            }
        }
        else if (scheduledTime > now)
        {
            // Schedule time is valid, return directly.
            return scheduledTime - now;
        }
        else
        {
            // Schedule time is expired, compute the next. 
            daysExtend += promotion.intervalDays;
        }

        // A fresh Calendar is used, so the day offset counts from the current date.
        c = Calendar.getInstance();
        c.add(Calendar.DATE, daysExtend);
        c.set(Calendar.HOUR_OF_DAY, promotionTime.hour);
        c.set(Calendar.MINUTE, promotionTime.minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        final long endTime = promotion.endDate.getTime();

        // A target after endDate stops the schedule chain.
        if (c.getTime().getTime() > endTime)
        {
            // past the promotion end date. return -1 to terminate scheduling.
            return -1;
        }

        // Measured against a new currentTimeMillis reading, so the time spent computing is not
        // counted.
        return c.getTime().getTime() - System.currentTimeMillis();
    }
}
