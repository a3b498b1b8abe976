package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.telteno.ms.engine.SecurityCodeCache;
import com.telteno.ms.reputation.OrspCommon.OrspCategory;
import com.telteno.ms.settings.FSMSPasswordUtility;
import com.telteno.ms.telteno_pc.R;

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
import app.core.MonitorService;
import app.core.ParentalControlDb;

/** The parental-control page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlFragmentTest {

    @Test(timeout = 60000)
    public void pageCountsWhatIsBlockedAndOpensTheAppListBehindTheCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ParentalControlDb.getInstance().resetToDefaults();
        ParentalControlDb.getInstance().setCategoryState(OrspCategory.ADULT.code, false);
        MainActivity activity = openPage(app);
        FsmsNumberedSettingItem web = (FsmsNumberedSettingItem) activity.findViewById(R.id.contentBlockingWebContentItem);
        FsmsNumberedSettingItem apps = (FsmsNumberedSettingItem) activity.findViewById(R.id.contentBlockingAppsItem);
        while (apps.getItemNumber() < 0) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, web.getItemNumber());
        assertEquals(1, apps.getItemNumber());
        shadowOf(app).clearNextStartedActivities();

        apps.performClick();
        enterCode(activity);

        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(ParentalControlApplicationListActivity.class.getName(), list.getComponent().getClassName());
        assertFalse(list.getBooleanExtra("extra_is_set_time_limits_mode", true));
    }

    @Test(timeout = 60000)
    public void firstTimeLimitsAreSetUpThroughTheAppList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = openPage(app);
        shadowOf(app).clearNextStartedActivities();

        ((FsmsSimpleSwitchItem) activity.findViewById(R.id.timeLimitFeatureSwitch)).toggle();
        enterCode(activity);
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(ParentalControlApplicationListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("extra_is_set_time_limits_mode", false));

        shadowOf(activity).receiveResult(list, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(1), FeatureSettings.getInstance().getAppControlHelper().usageTracker
                .getSettingInteger2(ApplicationControl.Setting.TIME_LIMITS_ENABLED));
        assertTrue(app.getSharedPreferences("fsms_shared.prefs", 0).getBoolean("pref_time_limit_once", false));
    }

    @Test(timeout = 60000)
    public void turningParentalControlOffStopsAppControl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = openPage(app);
        shadowOf(app).clearStartedServices();

        ((FsmsSimpleSwitchItem) activity.findViewById(R.id.parental_control_main_switch)).toggle();
        ShadowLooper.idleMainLooper();
        enterCode(activity);

        assertFalse(ParentalControlDb.getInstance().isParentalControlEnabled());
        Intent monitor = shadowOf(app).getNextStartedService();
        while (!MonitorService.class.getName().equals(monitor.getComponent().getClassName())) {
            monitor = shadowOf(app).getNextStartedService();
        }
        assertFalse(monitor.getBooleanExtra("com.telteno.activitymonitor.extra.enableApplicationControlling", true));
    }

    /** The page of a subscribed parent with parental control on, one app blocked, as a fresh start shows it. */
    private static MainActivity openPage(Application app) throws InterruptedException {
        ActivatedUser.open(app);
        FSMSPasswordUtility.changePassword("2468", null);
        ParentalControlDb.getInstance().setParentalControlEnabled(true);
        ApplicationControl control = FeatureSettings.getInstance().getAppControlHelper().usageTracker;
        control.clearAllData();
        control.setPolicy("com.example.game", AppAccessManager.Policy.BlockAlways);
        SecurityCodeCache.getInstance().verified = false;

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("intent_show_pc", true)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void enterCode(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        BaseFeatureView page = (BaseFeatureView) activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
        DialogFragmentBase code = (DialogFragmentBase) page.getChildFragmentManager().findFragmentByTag("base_feature_view.sec_code_dialog");
        ((EditText) code.getDialog().findViewById(R.id.security_code)).setText("2468");
        code.getDialog().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
    }
}
