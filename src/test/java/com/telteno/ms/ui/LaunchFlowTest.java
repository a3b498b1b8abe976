package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.telteno_pc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launcher, inactive-app gate, splash, licence screen and account welcome. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest extends ShellTestBase {

	@Test
	public void deepLinkOpensTheRequestedPage() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getPackageName() + "://pagetype:3"));
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class, link).create().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("pagetype", -1));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void inactiveAppIsSentToTheSplash() {
		Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
		assertTrue(main.isFinishing());
	}

	@Test
	public void activationOfAnotherCodeIsSentToTheSplash() {
		activatedUser();
		ApplicationSettings.getInstance().setString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE, "WXYZ9876QRST");
		Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals(SplashScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void acceptedLicenceSkipsTheSplash() {
		ApplicationSettings.getInstance().acceptLicense();
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
		assertEquals(EulaActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashTapAfterInitOpensTheLicence() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		splash.findViewById(R.id.splash_root).performClick();
		settle();
		assertEquals(EulaActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusedDeviceShowsTheInitError() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		settle();
		shadowOf(splash).getNextStartedActivity();
		splash.onInitStateChanged(-3, null);
		splash.findViewById(R.id.splash_root).performClick();
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.UNAUTHORIZED_DEVICE, "Example Shield"), shadowOf(dialog).getMessage().toString());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void continueAcceptsTheLicenceAndOpensActivation() {
		Activity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
		View button = eula.findViewById(R.id.button);
		assertTrue(button.isEnabled());
		button.performClick();
		assertTrue(ApplicationSettings.getInstance().isLicenseAccepted());
		assertFalse(ApplicationSettings.getInstance().getBoolean(ApplicationSettings.Key.TRACKING_ALLOWED));
		Intent next = shadowOf(eula).getNextStartedActivity();
		assertEquals(WelcomeScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(eula.isFinishing());
	}

	@Test
	public void uncheckedTermsBlockContinue() {
		Activity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
		eula.findViewById(R.id.layout_terms).performClick();
		assertFalse(eula.findViewById(R.id.button).isEnabled());
		eula.findViewById(R.id.layout_terms).performClick();
		assertTrue(eula.findViewById(R.id.button).isEnabled());
	}

	@Test
	public void accountWelcomeLogsInOrSkips() {
		Activity welcome = Robolectric.buildActivity(SafeWelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.button_login).performClick();
		Intent login = shadowOf(welcome).getNextStartedActivity();
		assertEquals(SafeloginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(login.getBooleanExtra(SafeloginActivity.CREATE_ACCOUNT, true));
		assertEquals(View.GONE, welcome.findViewById(R.id.button_skip).getVisibility());
		shadowOf(welcome).receiveResult(login, 1, null);
		assertTrue(welcome.isFinishing());
	}
}
