package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.telteno.core.WifiConnectivityChangeReceiver;
import com.telteno.ms.settings.ApplicationSettings;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The scheduled anti-virus scan: the alarm is armed at the next scan time of the stored schedule,
 * and when it goes off on mobile data while scans may use Wi-Fi only, the scan waits for Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledScanTest {

	@Test
	public void dailyAlarmAtTwoWaitsForWifiOnMobileData() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationSettings settings = ApplicationSettings.getInstance();
		settings.setScheduledScan(true);
		settings.setScanFrequency(1);
		settings.setScanTime("02:00");
		settings.setInteger(ApplicationSettings.Key.AV_DATA_USAGE, 1);
		ReceiverLogger.scheduleNextCheck();

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, 2);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (next.getTimeInMillis() < System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		assertTrue(Math.abs(alarm.getTriggerAtMs() - next.getTimeInMillis()) < 5000);

		alarm.operation.send();
		ShadowLooper.idleMainLooper();

		assertTrue(settings.getBoolean(ApplicationSettings.Key.SCHEDULED_SCAN_PENDING));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, WifiConnectivityChangeReceiver.class)));
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
	}
}
