package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Time sync: the app asks the time server named in its settings (NtpStandIn on 127.0.0.1 here)
 * and from then on keeps the server's time in place of the device clock.
 */
@RunWith(RobolectricTestRunner.class)
public class NtpSyncServiceTest {
	@After
	public void forgetServerTime() {
		// A new process starts without a server time; the app's singletons outlive a test here.
		ReflectionHelpers.setStaticField(TimeSync.class, "instance", null);
	}

	@Test(timeout = 60000)
	public void serverTimeReplacesTheDeviceClock() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NtpStandIn server = new NtpStandIn();
		server.setTime(1893456000000L); // 2030-01-01 00:00:00 UTC
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("ntp_server", server.address()).commit();

		NtpSyncService.sendAction(app, "get_ntp_time");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("get_ntp_time", started.getAction());
		Robolectric.buildService(NtpSyncService.class, started).create().startCommand(0, 1);
		TimeSync sync = TimeSync.getInstance(app);
		while (!sync.hasServerTime()) {
			Thread.sleep(10);
		}
		server.stop();

		assertTrue(ClockOffset.isEnabled(app));
		assertTrue(Math.abs(sync.now().getTime() - 1893456000000L) < 1000);
	}

	@Test
	public void serverTimeCountsTheTimeSinceItsReadingOnce() {
		TimeSync sync = TimeSync.getInstance(RuntimeEnvironment.getApplication());
		sync.setServerTime(SystemClock.elapsedRealtime() - 5000, 1893456000000L);
		assertEquals(1893456005000L, sync.now().getTime());
	}
}
