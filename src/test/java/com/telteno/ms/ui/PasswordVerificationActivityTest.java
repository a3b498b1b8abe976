package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telteno.ms.accessibility.FsAccessibilityService;
import com.telteno.ms.settings.FSMSPasswordUtility;
import com.telteno.ms.telteno_pc.R;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.AppAccessManager;
import app.core.ApplicationControl;
import app.core.DialogFragmentBase;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.MonitorService;
import app.core.ParentalControlDb;
import app.core.UsageSchedule;

/** The lock screen that the activity monitor opens over a blocked app. */
@RunWith(RobolectricTestRunner.class)
public class PasswordVerificationActivityTest {
    private static final String GAME = "com.example.game";

    @Test
    public void parentAllowsABlockedAppWithTheSecurityCode() {
        Application app = RuntimeEnvironment.getApplication();
        installGame(app);
        FSMSPasswordUtility.changePassword("2468", null);
        ApplicationControl control = FeatureSettings.getInstance().getAppControlHelper().usageTracker;
        control.setPolicy(GAME, AppAccessManager.Policy.BlockAlways);

        Intent intent = new Intent(app, PasswordVerificationActivity.class)
                .putExtra("com.telteno.activitymonitor.extra.APPLICATION_BEING_BLOCKED", true)
                .putExtra("com.telteno.activitymonitor.extra.BLOCKED_APP_NAME", GAME);
        PasswordVerificationActivity activity =
                Robolectric.buildActivity(PasswordVerificationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        DialogFragmentBase blocked = dialog(activity, "pwdVerAct.confirm_dialog.app.control");
        TextView text = (TextView) blocked.getDialog().findViewById(R.id.blocked_app_info_text);
        assertEquals(activity.getString(R.string.APPLICATION_CONTROL_BLOCK_DIALOG_MESSAGE, "Game", "", ""),
                text.getText().toString());
        blocked.getDialog().findViewById(R.id.button_allow).performClick();
        ShadowLooper.idleMainLooper();

        enterCode(activity, "2468");

        assertEquals(AppAccessManager.Policy.AllowAlways, control.getPolicyFor(GAME, null));
        Intent result = lastBroadcast(app);
        assertEquals("telteno.CustomBroadcastIntent.password_verification_success", result.getAction());
        assertEquals(GAME, result.getStringExtra("com.telteno.activitymonitor.extra.APPLICATION_BEING_BLOCKED_PACKAGE_NAME"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void parentAddsTimeToATimeLimitedAppWhoseTimeIsUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installGame(app);
        FSMSPasswordUtility.changePassword("2468", null);
        AppAccessManager access = FeatureSettings.getInstance().getAppControlHelper();
        access.usageTracker.setPolicy(GAME, AppAccessManager.Policy.AllowWithTimeLimits);
        access.usageTracker.saveUsageLimits(new UsageSchedule(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), "0000-2400", 3600000));
        access.usageTracker.setUsageTime(GAME, 4200000);

        Intent intent = new Intent(app, PasswordVerificationActivity.class)
                .putExtra("com.telteno.activitymonitor.extra.APPLICATION_BEING_BLOCKED", true)
                .putExtra("com.telteno.activitymonitor.extra.BLOCKED_APP_NAME", GAME);
        PasswordVerificationActivity activity =
                Robolectric.buildActivity(PasswordVerificationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        dialog(activity, "pwdVerAct.blocked_by_time_usage").getDialog().findViewById(R.id.add_more_time).performClick();
        ShadowLooper.idleMainLooper();
        enterCode(activity, "2468");

        DialogFragmentBase more = dialog(activity, "pwdVerAct.add_more_time");
        ((NumberPicker) more.getDialog().findViewById(R.id.add_more_time_picker)).setValue(2);
        more.getDialog().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1800000, access.getRemainingTimeMillis());
        Intent result = lastBroadcast(app);
        assertEquals("telteno.CustomBroadcastIntent.password_verification_success", result.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appNoLongerBlockedFailsTheVerificationAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        installGame(app);
        FeatureSettings.getInstance().getAppControlHelper().usageTracker.setPolicy(GAME, AppAccessManager.Policy.AllowAlways);

        Intent intent = new Intent(app, PasswordVerificationActivity.class)
                .putExtra("com.telteno.activitymonitor.extra.APPLICATION_BEING_BLOCKED", true)
                .putExtra("com.telteno.activitymonitor.extra.BLOCKED_APP_NAME", GAME);
        PasswordVerificationActivity activity =
                Robolectric.buildActivity(PasswordVerificationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("telteno.CustomBroadcastIntent.password_verification_fail", lastBroadcast(app).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void parentTurnsParentalControlOffWhenBlockingFails() {
        Application app = RuntimeEnvironment.getApplication();
        FSMSPasswordUtility.changePassword("2468", null);
        FeatureSettings.getInstance().postFeatureChange(FeatureType.PARENTAL_CONTROL.ordinal(), true);
        ShadowLooper.idleMainLooper();

        Intent intent = new Intent(app, PasswordVerificationActivity.class)
                .putExtra("extra_lkui86fg.bnrre", true)
                .putExtra("com.telteno.activitymonitor.extra.BLOCKED_APP_NAME", GAME);
        PasswordVerificationActivity activity =
                Robolectric.buildActivity(PasswordVerificationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        DialogFragmentBase malfunction = dialog(activity, "pwdVerAct.nsajkyt5fe");
        assertEquals(activity.getString(R.string.PC_MALFUNCTION_DESC, activity.getString(R.string.APP_NAME_LONG)),
                ((TextView) malfunction.getDialog().findViewById(R.id.pc_malfunction_description)).getText().toString());
        malfunction.getDialog().findViewById(R.id.buttonTurnOff).performClick();
        ShadowLooper.idleMainLooper();
        enterCode(activity, "2468");

        assertFalse(ParentalControlDb.getInstance().isParentalControlEnabled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void parentTurnsAccessibilityOnAndIsBroughtBack() {
        Application app = RuntimeEnvironment.getApplication();
        FSMSPasswordUtility.changePassword("2468", null);
        ApplicationControl control = FeatureSettings.getInstance().getAppControlHelper().usageTracker;
        control.setSettingBoolean(ApplicationControl.Setting.MALFUNCTION_STATUS, true);
        Intent intent = new Intent(app, PasswordVerificationActivity.class)
                .putExtra("extra_lkui86fg.bnrre", true)
                .putExtra("com.telteno.activitymonitor.extra.BLOCKED_APP_NAME", GAME);
        PasswordVerificationActivity activity =
                Robolectric.buildActivity(PasswordVerificationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        dialog(activity, "pwdVerAct.nsajkyt5fe").getDialog().findViewById(R.id.buttonActivate).performClick();
        ShadowLooper.idleMainLooper();
        enterCode(activity, "2468");
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // The user turns the service on in the system settings, and the system starts it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, FsAccessibilityService.class).flattenToString());
        Robolectric.buildService(FsAccessibilityService.class).create();
        ShadowLooper.idleMainLooper();
        Intent monitor = shadowOf(app).getNextStartedService();
        assertEquals(MonitorService.class.getName(), monitor.getComponent().getClassName());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(PasswordVerificationActivity.class.getName(), back.getComponent().getClassName());

        PasswordVerificationActivity returned = Robolectric.buildActivity(PasswordVerificationActivity.class, back).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(0), control.getSettingInteger2(ApplicationControl.Setting.MALFUNCTION_STATUS));
        assertTrue(returned.isFinishing());
    }

    private static DialogFragmentBase dialog(PasswordVerificationActivity activity, String tag) {
        return (DialogFragmentBase) activity.getDialogFragmentManager().findFragmentByTag(tag);
    }

    private static void enterCode(PasswordVerificationActivity activity, String code) {
        DialogFragmentBase dialog = dialog(activity, "pwdVerAct.editor_dialog");
        ((EditText) dialog.getDialog().findViewById(R.id.security_code)).setText(code);
        dialog.getDialog().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void installGame(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.name = "Game";
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static Intent lastBroadcast(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
