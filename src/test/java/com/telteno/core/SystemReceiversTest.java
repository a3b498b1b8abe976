package com.telteno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.telteno.ms.settings.ActivatedSubscriber;
import com.telteno.ms.settings.ApplicationSettings;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.NetworkState;
import app.core.NtpSyncService;
import app.core.UpdateService;

/**
 * The receivers the system starts: after boot an infected device is shown its infection again,
 * and once a network comes up the app syncs its clock and runs the update it had put off.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemReceiversTest {

	private static void enable(Application app, Class<?> receiver) {
		app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, receiver),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	@Test(timeout = 60000)
	public void bootShowsTheStoredInfection() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivatedSubscriber.store(new Hashtable<String, String>());
		ApplicationSettings.getInstance().setBoolean(ApplicationSettings.Key.INFECTION_STATUS, true);
		enable(app, OnBootReceiver.class);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(manager).getNotification(-5));

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();

		assertNotNull(shadowOf(manager).getNotification(-5));
	}

	@Test
	public void networkUpSyncsClockAndRunsPendingUpdate() {
		Application app = RuntimeEnvironment.getApplication();
		// The app's start marks the network in use; before that the receiver stays quiet.
		NetworkState.getInstance().markBusy();
		ApplicationSettings.getInstance().setPendingUpdate(1);
		enable(app, NetworkStateChangeReceiver.class);

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();

		Intent ntp = shadowOf(app).getNextStartedService();
		assertEquals(NtpSyncService.class.getName(), ntp.getComponent().getClassName());
		assertEquals("get_ntp_time", ntp.getAction());
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(1, update.getIntExtra("com.telteno.updater.UpdaterService.SERVICE_TYPE", 0));
	}
}
