package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.core.AppAccessManager;
import app.core.ApplicationControl;
import app.core.FeatureSettings;

/** The parental-control app lists: apps always blocked, and apps that get the daily time limit. */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlApplicationListActivityTest {

    @Test(timeout = 60000)
    public void checkingAnAppBlocksItAlways() throws Exception {
        install("com.example.game", "Game");
        ApplicationControl control = FeatureSettings.getInstance().getAppControlHelper().usageTracker;
        control.setPolicy("com.example.game", AppAccessManager.Policy.AllowAlways);

        ParentalControlApplicationListActivity activity =
                Robolectric.buildActivity(ParentalControlApplicationListActivity.class).setup().get();
        ListView list = awaitList(activity);
        TextView count = (TextView) activity.findViewById(R.id.pcSettingsListTitle);
        int blocked = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.LIST_ITEM_CHECKBOX);
            blocked += box != null && box.isChecked() ? 1 : 0;
        }
        assertEquals(String.format(activity.getString(R.string.PARENTAL_CONTROL_APPLICATION_COUNT), blocked),
                count.getText().toString());

        shadowOf(list).performItemClick(rowOf(list, "Game"));
        assertEquals(AppAccessManager.Policy.BlockAlways, control.getPolicyFor("com.example.game", null));
        awaitText(count, String.format(activity.getString(R.string.PARENTAL_CONTROL_APPLICATION_COUNT), blocked + 1));
    }

    @Test(timeout = 60000)
    public void timeLimitModeSkipsBlockedAppsAndGoesOnToTheDailyLimit() throws Exception {
        install("com.example.game", "Game");
        install("com.example.chat", "Chat");
        ApplicationControl control = FeatureSettings.getInstance().getAppControlHelper().usageTracker;
        control.setPolicy("com.example.game", AppAccessManager.Policy.AllowAlways);
        control.setPolicy("com.example.chat", AppAccessManager.Policy.BlockAlways);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentalControlApplicationListActivity.class)
                .putExtra("extra_is_set_time_limits_mode", true);
        ParentalControlApplicationListActivity activity =
                Robolectric.buildActivity(ParentalControlApplicationListActivity.class, intent).setup().get();
        ListView list = awaitList(activity);

        shadowOf(list).performItemClick(rowOf(list, "Game"));
        assertEquals(AppAccessManager.Policy.AllowWithTimeLimits, control.getPolicyFor("com.example.game", null));
        shadowOf(list).performItemClick(rowOf(list, "Chat"));
        assertEquals(activity.getString(R.string.PARENTAL_CONTROL_LOCKED_ITEM_TOAST), ShadowToast.getTextOfLatestToast());
        assertEquals(AppAccessManager.Policy.BlockAlways, control.getPolicyFor("com.example.chat", null));

        activity.findViewById(R.id.continueButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParentalControlSetDailyLimitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(activity.isFinishing());
    }

    /** A launchable app, installed by the user. */
    private static void install(String packageName, String label) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private static ListView awaitList(ParentalControlApplicationListActivity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.pcSettingsListView);
        while (list.getCount() <= list.getHeaderViewsCount()) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(list).populateItems();
        return list;
    }

    private static int rowOf(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.LIST_ITEM_LABEL);
            if (text != null && label.equals(text.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static void awaitText(TextView view, String text) throws InterruptedException {
        while (!text.equals(view.getText().toString())) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
