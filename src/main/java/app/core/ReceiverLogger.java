/*
 * Computes when the next scheduled scan should fire from the stored scan frequency, time and day,
 * and arms an alarm that broadcasts to ScheduledScanReceiver. scheduleNextCheck turns the schedule
 * into a delay and hands it to setAlarm, which cancels any pending alarm before setting a new one.
 * logReceived re-arms or cancels after each firing, depending on the scheduled-scan setting. All
 * public methods synchronize on the class, so schedule and cancel calls do not interleave.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;

import java.util.Calendar;

/**
 * The static methods manage the single scheduled-scan alarm. The per-browser helper objects are
 * held by BrowserSession.
 */
public final class ReceiverLogger {
	  public ReceiverLogger() {
	  }

	  /**
	   * Sets today's date to the stored hour and minute, with zero seconds and milliseconds, then
	   * applies the frequency: 1 is daily, 2 is weekly on the stored day of week, and 3 is monthly
	   * on the 1st. If that time has already passed, one step is added: a day, seven days or a
	   * month. Example: daily at 08:00 when it is now 09:30 moves the trigger to 08:00 tomorrow.
	   */
	  public static synchronized void scheduleNextCheck() {
	    ApplicationSettings localApplicationSettings = ApplicationSettings.getInstance();
	    int i = localApplicationSettings.getScanFrequency();
	    Time localTime = DateTimeUtils.parseTime(localApplicationSettings.getScanTime());
	    Calendar localCalendar1 = Calendar.getInstance();
	    Calendar localCalendar2 = Calendar.getInstance();
	    int j = 5;
	    int k = 0;
	    localCalendar2.set(2, localCalendar1.get(2));
	    localCalendar2.set(11, localTime.hour);
	    localCalendar2.set(12, localTime.minute);
	    localCalendar2.set(13, 0);
	    localCalendar2.set(14, 0);

	    switch (i)
	    {
	    default:
	    	break;
	    case 1:
	      k = 1;
	      j = 5;
	      break;
	    case 2:
	      j = 7;
	      localCalendar2.set(7, localApplicationSettings.getScanDay());
	      k = 7;
	      break;
	    case 3:
	      j = 2;
	      localCalendar2.set(5, 1);
	      k = 1;
	      break;
	    }
	    long l = localCalendar2.getTime().getTime() - System.currentTimeMillis();
	    if (l < 0L)
	    {
	      localCalendar2.add(j, k);
	      l = localCalendar2.getTime().getTime() - System.currentTimeMillis();
	    }
	    setAlarm(l);
	  }

	  /**
	   * Arms the scheduled-scan alarm at the next time of the stored schedule.
	   */
	  public static synchronized void enable()
	  {
	    scheduleNextCheck();
	  }

	  /**
	   * Drops the pending scheduled-scan alarm.
	   */
	  public static synchronized void disable()
	  {
	    cancelAlarm();
	  }

	  /**
	   * Called after each scheduled-scan alarm: arms the next one while scheduled scanning is on.
	   */
	  public static synchronized void logReceived()
	  {
	    Boolean scheduled = ApplicationSettings.getInstance().getBoolean(ApplicationSettings.Key.SCHEDULED_SCAN);
	    if (scheduled != null && scheduled.booleanValue()) {
	      scheduleNextCheck();
	    } else {
	      cancelAlarm();
	    }
	  }

	  public static synchronized void scheduleShortCheck()
	  {
	    // Fires the alarm ten seconds from now, replacing any scheduled one.
	    setAlarm(10000L);
	  }
	  
	  /**
	   * The PendingIntent is matched by receiver class and action, so the same object identifies
	   * the alarm for both cancel and set; it is returned so setAlarm can reuse it.
	   */
	  public static synchronized PendingIntent cancelAlarm()
	  {
	    Context localMobileSecurityApplication = MobileSecurityApplication.getInstance();
	    Intent localIntent = new Intent(localMobileSecurityApplication, ScheduledScanReceiver.class);
	    localIntent.setAction("lieuy ,b");
	    PendingIntent localPendingIntent = PendingIntent.getBroadcast(localMobileSecurityApplication, 0, localIntent, 0);
	    AlarmManager localAlarmManager = (AlarmManager)localMobileSecurityApplication.getSystemService("alarm");
	    if ((localAlarmManager != null) && (localPendingIntent != null)) {
	      localAlarmManager.cancel(localPendingIntent);
	    }
	    return localPendingIntent;
	  }

	  private static void setAlarm(long paramLong)
	  {
	    PendingIntent localPendingIntent = cancelAlarm();
	    AlarmManager localAlarmManager = (AlarmManager)MobileSecurityApplication.getInstance().getSystemService("alarm");
	    if ((localAlarmManager != null) && (localPendingIntent != null)) {
	      // Type 1 is RTC_WAKEUP, so the trigger is wall-clock time now plus the delay and it
	      // wakes the device.
	      localAlarmManager.set(1, Calendar.getInstance().getTimeInMillis() + paramLong, localPendingIntent);
	    }
	  }
}
