package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.core.Activity2;
import app.core.FeatureSettings;
import app.core.InfectionMonitor;
import app.core.JobDatabase;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ufo.Infection;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The antivirus screens: the infection list, the settings, and the idle and result screens. */
@RunWith(RobolectricTestRunner.class)
public class AntivirusScreensTest {

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The rows the provider lists; the store opens with its provider. */
	private static int liveInfections() {
		Application app = RuntimeEnvironment.getApplication();
		Cursor rows = app.getContentResolver().query(Uri.parse("content://" + app.getPackageName() + ".ScanContentProvider/infections"), null, null, null, null);
		int count = rows.getCount();
		rows.close();
		return count;
	}

	/** An infection as a finished scan stores it. */
	private static void storeInfection() {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(app.getExternalCacheDir(), "Download/eicar.com");
		Infection infection = new Infection(file.getAbsolutePath(), null, false);
		infection.details = "EICAR-AV-Test";
		infection.severity = 1;
		liveInfections();
		JobDatabase.getInstance(app).insertInfection(infection, JobDatabase.getInstance(app).insertRecord(5, null, false, true));
	}

	@Test(timeout = 60000)
	public void infectionListShowsTheStoredInfection() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationSettings.getInstance().setVirusScanUponInstallation(true);
		storeInfection();

		AntiVirusInfectionListActivity activity = Robolectric.buildActivity(AntiVirusInfectionListActivity.class).setup().get();
		settle();
		ListView list = (ListView) activity.findViewById(R.id.infectionsListView);
		assertEquals(liveInfections(), list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("eicar.com", ((TextView) row.findViewById(R.id.infectionItemName)).getText().toString());
		assertTrue(activity.findViewById(R.id.buttonRemove).isEnabled());

		list.performItemClick(row, 0, 0L);
		settle();
		View details = activity.getSupportFragmentManager().findFragmentByTag("avila.infection_detail").getView();
		assertEquals(app.getString(R.string.DETECTION_TYPE_INFECTION), ((TextView) details.findViewById(R.id.infection_detection_type)).getText().toString());
	}

	@Test
	public void settingsSwitchBootScanAndScheduleAWeeklyScan() throws Exception {
		ApplicationSettings settings = ApplicationSettings.getInstance();
		settings.setVirusScanUponInstallation(true);
		boolean bootScan = settings.getBoolean(ApplicationSettings.Key.IS_BOOT_SCAN_ENABLED);
		AntiVirusSettingsActivity activity = Robolectric.buildActivity(AntiVirusSettingsActivity.class).setup().get();

		activity.findViewById(R.id.enableBootScan).performClick();
		assertEquals(!bootScan, settings.getBoolean(ApplicationSettings.Key.IS_BOOT_SCAN_ENABLED));

		settings.setScheduledScan(false);
		activity = Robolectric.buildActivity(AntiVirusSettingsActivity.class).setup().get();
		activity.findViewById(R.id.scheduledScanEnabled).performClick();
		assertTrue(settings.isScheduledScan());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.antivirus_settings_scheduled_frecuency).getVisibility());
		activity.onOtherButton(1, "anti.virus.scheduled.frequency");
		assertEquals(2, settings.getScanFrequency());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.antivirus_settings_scheduled_day).getVisibility());
	}

	@Test(timeout = 60000)
	public void idleScreenShowsTheLastScanStaysIdleWithoutTheServiceAndOpensTheSettings() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationSettings.getInstance().setVirusScanUponInstallation(true);
		Date lastScan = new Date(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
		ApplicationSettings.getInstance().setLastFullScanDate(lastScan);
		Activity2 host = Robolectric.buildActivity(Activity2.class).setup().get();
		AntiVirusFragmentIdle idle = new AntiVirusFragmentIdle();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, idle).commitNow();
		settle();
		TextView lastScanText = (TextView) idle.getView().findViewById(R.id.textLastScan);
		assertEquals(app.getString(R.string.ANTIVIRUS_VIEW_LAST_SCAN, DateFormat.getDateInstance().format(lastScan)), lastScanText.getText().toString());

		// no issued key: the scan service is not bound, so Scan leaves the screen idle
		idle.getView().findViewById(R.id.buttonScan).performClick();
		settle();
		assertEquals(AntiVirusFragmentIdle.class, FeatureSettings.getInstance().getScanStateHandler().getFragmentClass());

		idle.getView().findViewById(R.id.buttonSettings).performClick();
		settle();
		assertEquals(AntiVirusSettingsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test(timeout = 60000)
	public void resultsScreenCountsTheInfectionAndDoneGoesBackToIdle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationSettings.getInstance().setVirusScanUponInstallation(true);
		storeInfection();
		// the monitor of this test's application: the app's singletons outlive the one before
		FeatureSettings.getInstance().notifier = new InfectionMonitor();
		int found = liveInfections();
		while (FeatureSettings.getInstance().notifier.infectionCount != found) {
			settle();
		}
		Activity2 host = Robolectric.buildActivity(Activity2.class).setup().get();
		AntiVirusFragmentInfections results = new AntiVirusFragmentInfections();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, results).commitNow();
		settle();
		View view = results.getView();
		assertEquals(app.getString(R.string.NUMBER_OF_INFECTIONS, found), ((TextView) view.findViewById(R.id.textInfections)).getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.buttonInfections).getVisibility());

		view.findViewById(R.id.buttonDone).performClick();
		settle();
		assertEquals(AntiVirusFragmentIdle.class, FeatureSettings.getInstance().getScanStateHandler().getFragmentClass());
	}

	@Test(timeout = 60000)
	public void storageGrantIsAskedForAndKept() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<AntiVirusStoragePermissionActivity> screen = Robolectric.buildActivity(AntiVirusStoragePermissionActivity.class).setup();
		settle();
		View dialog = screen.get().getSupportFragmentManager().findFragmentByTag("dialog.storage.permission").getView();
		dialog.findViewById(R.id.buttonContinue).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(screen.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
		assertEquals(11, picker.requestCode);

		Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
		shadowOf(screen.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree).addFlags(3));
		assertTrue(screen.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
		assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
	}
}
