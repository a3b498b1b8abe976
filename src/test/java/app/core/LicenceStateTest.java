package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.settings.LanguageSetter;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.telteno_pc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Licence state and expiry category, and the status notifications built from them. */
@RunWith(RobolectricTestRunner.class)
public class LicenceStateTest {
	private static final long DAY = 86400000L;
	private Application app;
	private final UpdateStatusMonitor monitor = UpdateStatusMonitor.getInstance();

	@Before
	public void newUser() {
		app = RuntimeEnvironment.getApplication();
		provision(new Intent().putExtra("msp", 1));
		// the time a server gave: now
		TimeSync.getInstance(app).setServerTime(SystemClock.elapsedRealtime(), System.currentTimeMillis());
	}

	private void provision(Intent extras) {
		app.sendBroadcast(extras.setClass(app, LanguageSetter.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void storeLicence(ServiceState state, long expiresIn) {
		Hashtable<String, String> info = new Hashtable<>();
		info.put("avupdate_product_license_information_servicestate", Integer.toString(state.ordinal()));
		info.put("avupdate_product_subscriptionexpires",
				new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + expiresIn)));
		FsmsUpdateInformation.getInstance(app).storeInfoXml(info);
	}

	@Test
	public void trialTwoDaysBeforeItsEndIsShortOfExpiryAndListenersHearOnce() {
		monitor.handler.sendEmptyMessage(101);
		shadowOf(Looper.getMainLooper()).idle();
		final List<Integer> heard = new ArrayList<>();
		UpdateStatusMonitor.StatusListener listener = (state, period) -> heard.add(period.periodDays);
		monitor.addListener(listener);
		try {
			storeLicence(ServiceState.Trial, 2 * DAY);
			monitor.handler.sendEmptyMessage(101);
			monitor.handler.sendEmptyMessage(101);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(ServiceState.Trial, monitor.getServiceState());
			assertEquals(1, heard.size());
			assertEquals(ElapsedPeriod.Category.SHORT_EXPIRATION_PERIOD_DAYS, heard.get(0).intValue());
		} finally {
			monitor.removeListener(listener);
		}
	}

	@Test
	public void licencePastItsDateExpiresAndTurnsFeaturesOff() {
		storeLicence(ServiceState.Valid, 30 * DAY);
		assertTrue(FeatureType.Checker.getInstance().isActive(app, FeatureType.PARENTAL_CONTROL));
		storeLicence(ServiceState.Valid, -2 * DAY);
		assertEquals(ServiceState.Expired, monitor.getServiceState());
		assertEquals(ElapsedPeriod.Category.EXPIRED_PERIOD_DAYS, monitor.getStatus().periodDays);
		assertFalse(FeatureType.Checker.getInstance().isActive(app, FeatureType.PARENTAL_CONTROL));
	}

	@Test
	public void provisionedTimeIsTheNowOfTheLicence() {
		storeLicence(ServiceState.Valid, 30 * DAY);
		provision(new Intent().putExtra("time", System.currentTimeMillis() + 60 * DAY));
		try {
			assertEquals(ServiceState.Expired, monitor.getServiceState());
		} finally {
			provision(new Intent().putExtra("time", -1000L));
		}
		assertEquals(ServiceState.Valid, monitor.getServiceState());
	}

	@Test
	public void expiredAndSoftwareUpdateNotificationsShowTheirTexts() {
		NotificationHelper helper = new NotificationHelper(app);
		assertTrue(helper.showNotification(-20));
		assertTrue(helper.showNotification(-3, "1.2.3", 4));
		NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		Notification expired = shadowOf(manager).getNotification(-20);
		assertEquals(app.getString(R.string.SERVICE_EXPIRED), expired.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Notification update = shadowOf(manager).getNotification(-3);
		assertEquals(app.getString(R.string.NEW_SOFTWARE_AVAILABLE, "1.2.3", 4), update.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
