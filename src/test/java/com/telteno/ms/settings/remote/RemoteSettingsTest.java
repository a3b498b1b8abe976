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

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ActivatedSubscriber;

import java.util.Hashtable;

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
import app.core.RemoteSettingsStandIn;

/**
 * Remote settings: a settings document from the server (a stand-in on 127.0.0.1 named by the
 * stored licence information) or from the device-management binder is applied to the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
	private static final String PREFIX = "./TelteNo/SafeAnyWhere/Settings/";

	private RemoteSettingsStandIn server;

	@Before
	public void startServer() throws Exception {
		server = new RemoteSettingsStandIn();
		// The server's address and the file version come with the licence information.
		Hashtable<String, String> info = new Hashtable<>();
		info.put("avupdate_product_license_information_key", "LICENCEKEY");
		info.put("avupdate_services_remote_settings_download_url", server.downloadUrl());
		info.put("avupdate_services_remote_settings_response_url", server.responseUrl());
		info.put("avupdate_services_remote_settings_file_version", "7");
		ActivatedSubscriber.store(info);
		// No settings file applied yet (the settings object outlives a single test).
		ApplicationSettings.getInstance().setRemoteSettingFileVersion("0");
	}

	@After
	public void stopServer() {
		server.stop();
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
		server.document = syncMl("Replace", "AntiVirus/Scheduled/Time/Value", "150");
		// As the update screen starts it after an update: the user is told of the new settings.
		download(new Intent(RuntimeEnvironment.getApplication(), RemoteSettingsService.class)
				.putExtra("rss.extra.show_notification", true));

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(manager).getNotification(-30));
		ApplicationSettings settings = ApplicationSettings.getInstance();
		assertEquals("02:30", settings.getString(ApplicationSettings.Key.SCAN_TIME));
		assertEquals("7", settings.getRemoteSettingFileVersion());
		assertEquals("[LICENCEKEY 7]", server.downloads.toString());
		assertEquals("[LICENCEKEY 7 1]", server.statuses.toString());
	}

	@Test(timeout = 60000)
	public void antiTheftIsNotSwitchedOnWithoutDeviceAdmin() {
		server.document = syncMl("Replace", "AntiTheft/Value", "1");
		download(new Intent(RuntimeEnvironment.getApplication(), RemoteSettingsService.class));

		assertFalse(FeatureType.ANTI_THEFT.isEnabled(RuntimeEnvironment.getApplication()));
		assertNotEquals("7", ApplicationSettings.getInstance().getRemoteSettingFileVersion());
		assertEquals(1, server.downloads.size());
		assertTrue(server.statuses.isEmpty());
	}

	@Test(timeout = 60000)
	public void blackListFromServerIsAddedToTheCallBlocker() {
		server.document = syncMl("Add", "SafeContacts/BlackList", "+3581234, +3585678");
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
		server.document = syncMl("Replace", "AntiVirus/Scheduled/Time/Value", "150").replace("<VerDTD>1.2<", "<VerDTD>1.1<");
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
		assertTrue(server.downloads.isEmpty() && server.statuses.isEmpty());
	}
}
