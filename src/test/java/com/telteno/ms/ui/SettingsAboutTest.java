package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsNotification;
import com.telteno.ms.telteno_pc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings and about screens of an activated user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest extends ShellTestBase {

	@Test
	public void notificationSwitchTurnsNotificationsOff() throws Exception {
		activatedUser();
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.fsmsSwitchNotifications).findViewById(R.id.switchButton).performClick();
		settle();
		assertFalse(FsmsNotification.fromMask(ApplicationSettings.getInstance().getInteger(ApplicationSettings.Key.APP_NOTIFICATIONS))
				.contains(FsmsNotification.SHOW_APP_NOTIFICATIONS));
		assertEquals(View.GONE, settings.findViewById(R.id.linearLayoutNotifications).getVisibility());
	}

	@Test
	public void licenceKeyEntryStartsAManualActivation() throws Exception {
		activatedUser();
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.linearLayoutLicenseKey).performClick();
		settle();
		AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
		DialogsTest.firstEditText(editor.getWindow().getDecorView()).setText("ABCD-EFGH-IJKL");
		editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent helper = shadowOf(settings).getNextStartedActivity();
		assertEquals(UpdateHelperActivity.class.getName(), helper.getComponent().getClassName());
		assertEquals("ABCD-EFGH-IJKL", helper.getStringExtra("updatehelper.subscription_key"));
		assertEquals(12, helper.getIntExtra("updatehelper.activation_type", 0));
	}

	@Test
	public void aboutShowsTheVersionAndOpensLegal() throws Exception {
		activatedUser();
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		assertEquals(app.getString(R.string.VERSION, info.versionName, app.getString(R.string.CUSTOMIZATION_CODE)),
				((TextView) about.findViewById(R.id.textVersion)).getText().toString());
		about.findViewById(R.id.textLegal).performClick();
		assertEquals(LegalActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}
}
