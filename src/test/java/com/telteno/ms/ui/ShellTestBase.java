package com.telteno.ms.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Common start of the shell tests: the application's own init has run, and the stores the
 * singletons keep between tests are back to a new install's values.
 */
public abstract class ShellTestBase {

	protected Application app;

	private final List<ActivityController<?>> shown = new ArrayList<>();

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MobileSecurityApplication application = (MobileSecurityApplication) app;
		for (int i = 0; i < 500 && !application.isInitStarted(); i++) {
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		ApplicationSettings.getInstance().resetSettings();
		FsmsUpdateInformation.getInstance(app).clearInfoXml();
		// A new process shows no dialog yet; the flag is static and outlives the test before.
		AppDialog.LocalDialog.isShowing = false;
	}

	/** What a user activated through the update server has stored: a valid service and an accepted licence. */
	protected void activatedUser() {
		Hashtable<String, String> info = new Hashtable<>();
		info.put("avupdate_product_license_information_servicestate", "0");
		info.put("avupdate_product_license_information_ticketnumber", "ABCD1234EFGH");
		info.put("avupdate_product_subscriptionexpires", "31.12.2099");
		FsmsUpdateInformation.getInstance(app).storeInfoXml(info);
		ApplicationSettings settings = ApplicationSettings.getInstance();
		settings.acceptLicense();
		settings.isDeviceAdminShownAfterActivation();
		settings.isAntiTheftSetupShownAfterActivation();
	}

	/** Starts a screen that the test leaves again at its end, as a user would; its receivers go with it. */
	protected <T extends Activity> T show(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shown.add(controller);
		return controller.get();
	}

	@After
	public void leaveScreens() {
		for (ActivityController<?> controller : shown) {
			controller.pause();
		}
	}

	protected Intent intent(Class<? extends Activity> type) {
		return new Intent(app, type);
	}

	protected static void settle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}
}
