package com.telteno.ms.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.telteno.ms.reputation.WebReputationService;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.settings.LanguageSetter;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.AboutActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.core.FeatureSettings;
import app.core.FeatureType;

/** Process start, crash logs, the ongoing protection notification and the SIM state receiver. */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
	private MobileSecurityApplication app;

	@Before
	public void newUser() {
		app = (MobileSecurityApplication) RuntimeEnvironment.getApplication();
		// the provisioning receiver wipes what earlier tests stored
		app.sendBroadcast(new Intent().setClass(app, LanguageSetter.class).putExtra("msp", 1));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test(timeout = 60000)
	public void initObserverLearnsThatInitStarted() throws Exception {
		final int[] state = {0};
		while (!app.isInitStarted()) {
			Thread.sleep(20);
		}
		app.addInitObserver((s, conflicting) -> state[0] = s);
		assertEquals(1, state[0]);
		// no update date yet, so the init ran on its own thread
		assertTrue(MobileSecurityApplication.isInitialized());
	}

	@Test(timeout = 60000)
	public void anotherAppOfTheFamilyStopsTheInit() throws Exception {
		// the start's own init ends first, so that its state cannot overwrite this one's
		while (!app.isInitStarted()) {
			Thread.sleep(20);
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().equals(MobileSecurityApplication.class.getName()) && frame.getMethodName().equals("run")) {
					thread.join(10000);
				}
			}
		}
		PackageInfo other = new PackageInfo();
		other.packageName = "com.telteno.ms.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		final CharSequence[][] names = {null};
		final int[] state = {0};
		app.beginInit();
		app.addInitObserver((s, conflicting) -> { state[0] = s; names[0] = conflicting; });
		assertEquals(-101, state[0]);
		assertEquals("com.telteno.ms.other", names[0][0]);
	}

	@Test
	public void parentalControlNotificationFollowsItsSwitch() {
		storeLicence(ServiceState.Valid, "01.01.2099");
		ServiceController<ProtectionService> controller = Robolectric.buildService(ProtectionService.class).create();
		FeatureSettings.getInstance().postFeatureChange(FeatureType.PARENTAL_CONTROL.ordinal(), true);
		ProtectionService service = controller.startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Notification shown = shadowOf(service).getLastForegroundNotification();
		assertEquals(app.getString(R.string.PARENTAL_CONTROL_ENABLED), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(-23, shadowOf(service).getLastForegroundNotificationId());

		FeatureSettings.getInstance().postFeatureChange(FeatureType.PARENTAL_CONTROL.ordinal(), false);
		controller.startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void noOngoingNotificationBeforeActivation() {
		ProtectionService service = Robolectric.buildService(ProtectionService.class).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void loadedSimUpdatesTheReputationServiceWhenBrowsingProtectionIsOn() {
		ApplicationSettings.getInstance().setBrowsingProtectionEnabled(true);
		Intent loaded = new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED");
		app.sendStickyBroadcast(loaded);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WebReputationService.class.getName(), started.getComponent().getClassName());
		assertEquals("action_update_imsi_state", started.getAction());
		assertTrue(OnSimStateChangedReceiver.isSimLoaded(app));
	}

	@Test
	public void crashIsLoggedAndTheLogSentFromTheAboutScreen() throws Exception {
		final Throwable[] passedOn = {null};
		File dir = Environment.getExternalStorageDirectory();
		new DefaultExceptionHandler(dir.getPath(), (thread, ex) -> passedOn[0] = ex)
				.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		assertEquals("boom", passedOn[0].getMessage());
		File[] logs = dir.listFiles((d, name) -> name.startsWith("MobileSecurityCrash"));
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log.contains("Antivirus active: "));
		assertTrue(log.contains("IllegalStateException: boom"));

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.textLegal).performLongClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(logs[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	static void storeLicence(ServiceState state, String expires) {
		Hashtable<String, String> info = new Hashtable<>();
		info.put("avupdate_product_license_information_servicestate", Integer.toString(state.ordinal()));
		info.put("avupdate_product_subscriptionexpires", expires);
		FsmsUpdateInformation.getInstance(RuntimeEnvironment.getApplication()).storeInfoXml(info);
	}
}
