package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Time sync: the app asks the time server named in its settings (a responder on 127.0.0.1 here)
 * and from then on keeps the server's time in place of the device clock.
 */
@RunWith(RobolectricTestRunner.class)
public class NtpSyncServiceTest {
	/** 2030-01-01 00:00:00 UTC in seconds since 1900, the NTP era. */
	private static final long SERVER_SECONDS = 1893456000L + 2208988800L;

	@After
	public void forgetServerTime() {
		// A new process starts without a server time; the app's singletons outlive a test here.
		ReflectionHelpers.setStaticField(TimeSync.class, "instance", null);
	}

	@Test(timeout = 60000)
	public void serverTimeReplacesTheDeviceClock() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DatagramSocket responder = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		Thread server = new Thread(() -> {
			try {
				byte[] data = new byte[48];
				DatagramPacket request = new DatagramPacket(data, data.length);
				responder.receive(request);
				data[0] = (0 << 6) | (3 << 3) | 4; // server mode
				for (int offset : new int[] {32, 40}) {
					for (int i = 0; i < 4; i++) {
						data[offset + i] = (byte) (SERVER_SECONDS >> (24 - 8 * i));
					}
				}
				responder.send(new DatagramPacket(data, data.length, request.getSocketAddress()));
			} catch (Exception e) {
				// the test fails on the missing server time
			}
		});
		server.start();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("ntp_server", "127.0.0.1:" + responder.getLocalPort()).commit();

		NtpSyncService.sendAction(app, "get_ntp_time");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("get_ntp_time", started.getAction());
		Robolectric.buildService(NtpSyncService.class, started).create().startCommand(0, 1);
		TimeSync sync = TimeSync.getInstance(app);
		while (!sync.hasServerTime()) {
			Thread.sleep(10);
		}
		server.join();
		responder.close();

		assertTrue(ClockOffset.isEnabled(app));
		assertTrue(Math.abs(sync.now().getTime() - 1893456000000L) < 1000);
	}
}
