package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.telteno.core.WifiConnectivityChangeReceiver;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.ui.ScanEventHandler;
import com.telteno.ufo.Infection;
import com.telteno.ufo.SystemEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The scan service's jobs, driven as Android drives them: through the binder that BackgroundService
 * hands out, its start intents, and the scheduled scan alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusJobsTest {
	static final String TEST_FILE = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

	private ServiceController<BackgroundService> controller;
	private ScanService service;
	/** One stand-in for the class: the engine's settings and token cache outlive a test. */
	private static ScanCloudStandIn cloud;

	/** Waits for the end of one job and keeps the infections it reports. */
	static class JobEnd extends ScanStatusCallback.Stub {
		final CountDownLatch done = new CountDownLatch(1);
		final java.util.List<Infection> infections = Collections.synchronizedList(new java.util.ArrayList<Infection>());

		public void onStatus(int type, long id) {}
		public void onScanError(int total, long id) {}
		public void onFileStart(String path, long id) {}
		public void onFileDone(String path, int status, long id) {}
		public void onFileResult(String path, int code, long id) {}
		public void onInfection(Infection infection, long id) {
			infections.add(infection);
		}
		public void onCountUpdate(int scanned, int state, long id) {
			done.countDown();
		}
	}

	@Before
	public void setUp() throws Exception {
		if (cloud == null) {
			cloud = new ScanCloudStandIn();
		}
		UltralightSettings settings = UltralightSettings.getInstance();
		settings.setString("ULSETT_z25", cloud.tokenUrl());
		settings.setString("ULSETT_z13", "user");
		settings.setString("ULSETT_z14", HashUtils.hashBytes("secret".getBytes()));
		settings.setBoolean("ULSETT_a3", true);
		controller = Robolectric.buildService(BackgroundService.class).create();
		service = ScanService.Stub.asInterface(controller.get().onBind(new Intent()));
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	static File write(String name, byte[] content) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		return file;
	}

	private JobEnd scan() throws Exception {
		JobEnd end = new JobEnd();
		service.registerCallback(end);
		assertTrue(service.startScan(false) > 0L);
		assertTrue(end.done.await(50, TimeUnit.SECONDS));
		return end;
	}

	private static Cursor infections() {
		Uri uri = Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".ScanContentProvider/infections");
		return RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] {"c2", "c4", "c5"}, null, null, null);
	}

	@Test(timeout = 60000)
	public void fullScanFindsTheTestFileByTheLocalRuleAndStoresIt() throws Exception {
		File eicar = write("Download/eicar.com", TEST_FILE.getBytes("ISO-8859-1"));
		File clean = write("Download/notes.txt", "shopping list".getBytes());
		JobEnd end = scan();
		assertEquals(1, end.infections.size());
		assertEquals(eicar.getAbsolutePath(), end.infections.get(0).threatName);
		Cursor rows = infections();
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(eicar.getAbsolutePath(), rows.getString(0));
		assertEquals("EICAR-AV-Test", rows.getString(1));
		assertEquals(1, rows.getInt(2));
		rows.close();
		assertTrue(clean.exists());
	}

	@Test(timeout = 60000)
	public void withoutANetworkTheLocalRuleStillFindsTheTestFile() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		File eicar = write("Download/offline/eicar.com", TEST_FILE.getBytes("ISO-8859-1"));
		JobEnd end = scan();
		assertEquals(1, end.infections.size());
		assertEquals(eicar.getAbsolutePath(), end.infections.get(0).threatName);
	}

	@Test(timeout = 60000)
	public void cloudLookUpOfTheSha1FlagsAKnownFile() throws Exception {
		byte[] content = "a dropper, known to the cloud".getBytes();
		File bad = write("Download/dropper.bin", content);
		cloud.signatures.put(HashUtils.hashBytes(content), new ScanCloudStandIn.Signature("Trojan:Android/Dropper", false));
		JobEnd end = scan();
		assertEquals(1, end.infections.size());
		assertEquals(bad.getAbsolutePath(), end.infections.get(0).threatName);
		Cursor rows = infections();
		rows.moveToFirst();
		assertTrue(rows.getString(1).endsWith("Dropper"));
		rows.close();
	}

	@Test(timeout = 60000)
	public void removalDeletesTheInfectedFileAndDropsItsRow() throws Exception {
		File eicar = write("Download/eicar.com", TEST_FILE.getBytes("ISO-8859-1"));
		scan();
		final CountDownLatch removed = new CountDownLatch(1);
		service.registerInfectionCallback(new RemovalListener.Callback() {
			public void onStarted(int count) {}
			public void onResult(String path, int status) {
				removed.countDown();
			}
			public void onFinished() {}
		});
		service.reportInfected(Collections.singletonList(eicar.getAbsolutePath()));
		assertTrue(removed.await(30, TimeUnit.SECONDS));
		assertFalse(eicar.exists());
		Cursor rows = infections();
		assertEquals(0, rows.getCount());
		rows.close();
	}

	@Test(timeout = 60000)
	public void stopEndsTheFullScanAsCancelled() throws Exception {
		JobEnd end = new JobEnd();
		service.registerCallback(end);
		long id = service.startScan(false);
		service.stopScan();
		assertTrue(end.done.await(50, TimeUnit.SECONDS));
		Uri job = Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".ScanContentProvider/jobs/" + id);
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(job, new String[] {"c5"}, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(103, row.getInt(0));
		row.close();
	}

	@Test(timeout = 60000)
	public void installOfAnAppTheCloudKnowsIsScannedNotifiedAndOfferedForUninstall() throws Exception {
		// an update of this app arrives as a repacked archive that the cloud knows
		Application app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		ApplicationInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo;
		File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
		try (ZipFile original = new ZipFile(installed.publicSourceDir); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			for (ZipEntry entry : Collections.list(original.entries())) {
				out.putNextEntry(new ZipEntry(entry.getName()));
				out.write(original.getInputStream(entry).readAllBytes());
			}
			out.putNextEntry(new ZipEntry("assets/payload.bin"));
			out.write("payload".getBytes());
		}
		installed.sourceDir = installed.publicSourceDir = apk.getAbsolutePath();
		cloud.signatures.put(HashUtils.hashFile(apk), new ScanCloudStandIn.Signature("Trojan:Android/Repack", false));
		service.setFeatureEnabled("ON_INSTALL_SCAN", true);
		service.registerListener(new ScanEventHandler());
		JobEnd end = new JobEnd();
		service.registerCallback(end);

		new SystemEventListener().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(2, start.getIntExtra("extra_data_starttype", 0));
		controller.withIntent(start).startCommand(0, 1);
		assertTrue(end.done.await(50, TimeUnit.SECONDS));
		assertEquals(apk.getAbsolutePath(), end.infections.get(0).threatName);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(manager).getNotification(-5));

		// removing an installed app asks the system to uninstall it
		final CountDownLatch removed = new CountDownLatch(1);
		service.registerInfectionCallback(new RemovalListener.Callback() {
			public void onStarted(int count) {}
			public void onResult(String path, int status) {}
			public void onFinished() {
				removed.countDown();
			}
		});
		service.reportInfected(Collections.singletonList(apk.getAbsolutePath()));
		assertTrue(removed.await(30, TimeUnit.SECONDS));
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + pkg, uninstall.getDataString());
	}

	@Test
	public void scheduledScanOverMobileDataWaitsForWifi() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationSettings settings = ApplicationSettings.getInstance();
		settings.setScheduledScan(true);
		settings.setInteger(ApplicationSettings.Key.AV_DATA_USAGE, 1);
		ReceiverLogger.scheduleShortCheck();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		ComponentName wifiWatch = new ComponentName(app, WifiConnectivityChangeReceiver.class);

		new ScheduledScanReceiver().onReceive(app, alarm);
		assertTrue(settings.getBoolean(ApplicationSettings.Key.SCHEDULED_SCAN_PENDING));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(wifiWatch));
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

		settings.setInteger(ApplicationSettings.Key.AV_DATA_USAGE, 0);
		new ScheduledScanReceiver().onReceive(app, alarm);
		assertFalse(settings.getBoolean(ApplicationSettings.Key.SCHEDULED_SCAN_PENDING));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(wifiWatch));
	}

	@Test
	public void theAppsScanServiceStartIsRefusedWithoutAnIssuedKey() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class), service.asBinder());
		ScanJobController scanner = new ScanJobController(FeatureSettings.getInstance(), MobileSecurityApplication.getInstance());
		scanner.startScanService();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(scanner.getScanService());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertNull(FeatureSettings.getInstance().antiVirusFeature);
		assertFalse(service.checkLicense("a-key", HashUtils.hashBytes(("a-key:" + app.getPackageName()).getBytes())));
		assertEquals(1L, service.checkLicense(app.getPackageName(), false));
	}
}
