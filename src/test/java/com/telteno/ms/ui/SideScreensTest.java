package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.telteno.common.DeviceComplianceChecker;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** Quick tips, the device compliance notice, the device reset warning and the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest extends ShellTestBase {

	@Test
	public void quickTipsShowTheFeaturesTips() throws Exception {
		activatedUser();
		Activity tips = Robolectric.buildActivity(QuickTipsActivity.class,
				intent(QuickTipsActivity.class).putExtra("com.telteno.fsms.QuickTipsType", QuickTipsActivity.QuickTipsType.ANTI_VIRUS)).setup().get();
		assertEquals(app.getString(R.string.FEATURE_ANTI_VIRUS), ((TextView) tips.findViewById(R.id.quickTipsTitle)).getText().toString());
		assertEquals(app.getString(R.string.VIRUS_PROTECTION_QUICK_TIPS), ((TextView) tips.findViewById(R.id.quickTipsText)).getText().toString());
	}

	@Test
	public void complianceNoticeOpensTheSystemSettings() throws Exception {
		activatedUser();
		ShadowBuild.setManufacturer("HUAWEI");
		Intent notice = intent(DeviceComplianceActivity.class).putExtra("09f7u fgk", new DeviceComplianceChecker(app));
		Activity compliance = Robolectric.buildActivity(DeviceComplianceActivity.class, notice).setup().get();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonSettings).performClick();
		settle();
		Intent settings = shadowOf(compliance).getNextStartedActivity();
		assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
		shadowOf(compliance).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertTrue(compliance.isFinishing());
	}

	@Test
	public void resetWarningClosesWithTheScreen() throws Exception {
		activatedUser();
		Activity notice = Robolectric.buildActivity(SettingChangedNotificationActivity.class,
				intent(SettingChangedNotificationActivity.class).putExtra("extra_setting_notification_type", 50002)).setup().get();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonClose).performClick();
		settle();
		assertTrue(notice.isFinishing());
	}

	@Test
	public void skippingTheTutorialOpensTheUpgradeView() throws Exception {
		activatedUser();
		Activity tutorial = Robolectric.buildActivity(TutorialActivity.class,
				intent(TutorialActivity.class).putExtra("intent_show_upgrade_view", true)).setup().get();
		tutorial.onBackPressed();
		Intent main = shadowOf(tutorial).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("intent_show_upgrade_view", false));
		assertTrue(tutorial.isFinishing());
	}
}
