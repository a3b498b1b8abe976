package com.telteno.ms.settings.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ActivatedSubscriber;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.ContactDatabase;
import app.core.FeatureType;

/**
 * Remote settings: a settings document from the server (a stand-in on 127.0.0.1 named by the
 * stored licence information) or from the device-management binder is applied to the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
	private static final String PREFIX = "./TelteNo/SafeAnyWhere/Settings/";

	private HttpServer server;
	private String document;
	private final List<String> requests = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			synchronized (requests) {
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			}
			byte[] body = exchange.getRequestURI().getPath().equals("/settings")
					? document.getBytes(StandardCharsets.UTF_8) : new byte[0];
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The server's address and the file version come with the licence information.
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Hashtable<String, String> info = new Hashtable<>();
		info.put("avupdate_product_license_information_key", "LICENCEKEY");
		info.put("avupdate_services_remote_settings_download_url", base + "/settings");
		info.put("avupdate_services_remote_settings_response_url", base + "/response");
		info.put("avupdate_services_remote_settings_file_version", "7");
		ActivatedSubscriber.store(info);
		// No settings file applied yet (the settings object outlives a single test).
		ApplicationSettings.getInstance().setRemoteSettingFileVersion("0");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static String syncMl(String command, String path, String data) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SyncML><SyncHdr><VerDTD>1.2</VerDTD><VerProto>DM/1.2</VerProto>"
				+ "<SessionID>1</SessionID><MsgID>1</MsgID></SyncHdr><SyncBody><" + command + "><Item><Target><LocURI>"
				+ PREFIX + path + "</LocURI></Target><Data>" + data + "</Data></Item></" + command + "></SyncBody></SyncML>";
	}

	private static void download(Intent intent) {
		Robolectric.buildIntentService(RemoteSettingsService.class, intent).create().handleIntent();
	}

	@Test(timeout = 60000)
	public void downloadedDocumentSetsScanTimeNotifiesStoresVersionAndAnswers() {
		document = syncMl("Replace", "AntiVirus/Scheduled/Time/Value", "150");
		// As the update screen starts it after an update: the user is told of the new settings.
		download(new Intent(RuntimeEnvironment.getApplication(), RemoteSettingsService.class)
				.putExtra("rss.extra.show_notification", true));

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(manager).getNotification(-30));
		ApplicationSettings settings = ApplicationSettings.getInstance();
		assertEquals("02:30", settings.getString(ApplicationSettings.Key.SCAN_TIME));
		assertEquals("7", settings.getRemoteSettingFileVersion());
		assertEquals(2, requests.size());
		assertTrue(requests.get(0), requests.get(0).startsWith("GET /settings?"));
		assertTrue(requests.get(0), requests.get(0).contains("KEY=LICENCEKEY") && requests.get(0).contains("FILE_ID=7"));
		assertTrue(requests.get(1), requests.get(1).startsWith("POST /response?") && requests.get(1).contains("APPLY_STATUS=1"));
	}

	@Test(timeout = 60000)
	public void antiTheftIsNotSwitchedOnWithoutDeviceAdmin() {
		document = syncMl("Replace", "AntiTheft/Value", "1");
		download(new Intent(RuntimeEnvironment.getApplication(), RemoteSettingsService.class));

		assertFalse(FeatureType.ANTI_THEFT.isEnabled(RuntimeEnvironment.getApplication()));
		assertNotEquals("7", ApplicationSettings.getInstance().getRemoteSettingFileVersion());
		assertEquals(1, requests.size());
	}

	@Test(timeout = 60000)
	public void blackListFromServerIsAddedToTheCallBlocker() {
		document = syncMl("Add", "SafeContacts/BlackList", "+3581234, +3585678");
		download(new Intent(RuntimeEnvironment.getApplication(), RemoteSettingsService.class));

		try (Cursor blocked = RuntimeEnvironment.getApplication().getContentResolver()
				.query(ContactDatabase.Columns.contentUri, new String[] {"c0"}, null, null, "c0")) {
			assertEquals(2, blocked.getCount());
			blocked.moveToFirst();
			assertEquals("+3581234", blocked.getString(0));
		}
	}

	@Test(timeout = 60000)
	public void documentOfAnotherProtocolVersionIsNotApplied() {
		document = syncMl("Replace", "AntiVirus/Scheduled/Time/Value", "150").replace("<VerDTD>1.2<", "<VerDTD>1.1<");
		ApplicationSettings.getInstance().setScanTime("12:00");
		download(new Intent(RuntimeEnvironment.getApplication(), RemoteSettingsService.class));

		assertEquals("12:00", ApplicationSettings.getInstance().getString(ApplicationSettings.Key.SCAN_TIME));
		assertNotEquals("7", ApplicationSettings.getInstance().getRemoteSettingFileVersion());
	}

	@Test(timeout = 60000)
	public void documentSubmittedThroughBinderSwitchesBrowsingProtectionOff() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationSettings.getInstance().setBrowsingProtectionEnabled(true);
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		// The device-management tool's call, as it arrives over the binder.
		IBinder binder = Robolectric.buildService(DMService.class).create().get().onBind(null);
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken("com.telteno.ms.settings.remote.IDMService");
		data.writeString(syncMl("Replace", "SafeBrowsing/Value", "0"));
		data.writeInt(7);
		binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RemoteSettingsService.class.getName(), started.getComponent().getClassName());
		download(started);
		ShadowLooper.idleMainLooper();

		assertFalse(ApplicationSettings.getInstance().isBrowsingProtectionEnabled());
		Intent handled = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.telteno.ms.rss.bc_remote_settings_handled", handled.getAction());
		assertEquals(7, handled.getIntExtra("rss.bc_extra_request_id", 0));
		assertTrue(handled.getBooleanExtra("rss.bc_extra_changes_happened", false));
		assertTrue(requests.isEmpty());
	}
}
