package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.PackageHelper;

/** App privacy: the apps grouped by privacy rating and one app's details with its removal. */
@RunWith(RobolectricTestRunner.class)
public class AppPrivacyScreensTest {

    @Test(timeout = 60000)
    public void riskiestAppOpensItsDetailsAndCanBeRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.game", "Game", "android.permission.READ_SMS", "android.permission.CAMERA");
        install(app, "com.example.notes", "Notes", "android.permission.READ_CALENDAR");

        Intent open = new Intent(app, AppPrivacyRatingActivity.class).putExtra("extra_rating_group_to_open", 3);
        AppPrivacyRatingActivity ratings = Robolectric.buildActivity(AppPrivacyRatingActivity.class, open).setup().get();
        ExpandableListView list = (ExpandableListView) ratings.findViewById(R.id.applicationPrivacyExpandableView);
        while (list.getExpandableListAdapter().getGroupCount() == 0 || !list.isGroupExpanded(0)) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        int child = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(null, child, 0);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(AppPrivacyDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.game", details.getStringExtra("extra_details_package_name"));
        assertEquals("Game", details.getStringExtra("extra_details_application_name"));
        assertEquals(3, details.getIntExtra("extra_details_application_rating", -1));

        AppPrivacyDetailsActivity detailsActivity = Robolectric.buildActivity(AppPrivacyDetailsActivity.class, details).setup().get();
        ExpandableListView findings = (ExpandableListView) detailsActivity.findViewById(R.id.applicationPrivacyDetailsExpandableView);
        shadowOf(findings).populateItems();
        assertEquals(detailsActivity.getString(R.string.APPLICATION_PRIVACY_ISSUES_DESCRIPTION_HIGH),
                ((TextView) findings.getChildAt(0)).getText().toString());

        detailsActivity.findViewById(R.id.buttonRemove).performClick();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageHelper.UninstallActivity.class.getName(), uninstall.getComponent().getClassName());
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        ShadowLooper.idleMainLooper();
        assertTrue(detailsActivity.isFinishing());
    }

    private static void install(Application app, String packageName, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
