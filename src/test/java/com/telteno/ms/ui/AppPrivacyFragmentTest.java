package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.pagenavigation.IPageNavigator.PageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app-privacy page of the main screen: how many apps reach private data, by risk. */
@RunWith(RobolectricTestRunner.class)
public class AppPrivacyFragmentTest {

    @Test(timeout = 60000)
    public void pageCountsAppsByRiskAndOpensAGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivatedUser.open(app);
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.requestedPermissions = new String[] {"android.permission.READ_CALENDAR"};
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = "com.example.notes";
        shadowOf(app.getPackageManager()).installPackage(notes);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("pagetype", PageType.APPLICATION_PRIVACY.ordinal())).setup().get();
        TextView low = (TextView) activity.findViewById(R.id.textPrivacyIssuesSummaryLow);
        while (!activity.findViewById(R.id.buttonSettings).isEnabled()) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(String.format(activity.getString(R.string.APPLICATION_PRIVACY_GROUP_TITLE_LOW_COUNTED), 1),
                low.getText().toString());
        assertTrue(low.isEnabled());
        shadowOf(app).clearNextStartedActivities();

        low.performClick();
        Intent ratings = shadowOf(app).getNextStartedActivity();
        assertEquals(AppPrivacyRatingActivity.class.getName(), ratings.getComponent().getClassName());
        assertEquals(1, ratings.getIntExtra("extra_rating_group_to_open", -1));
    }
}
