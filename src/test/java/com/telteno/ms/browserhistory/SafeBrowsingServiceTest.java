package com.telteno.ms.browserhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.BrowsingWarningActivityAOSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import app.core.DialogFragmentBase;
import app.core.FeatureSettings;
import app.core.FeatureType;

/**
 * Browser-history monitoring when browsing protection is turned on. Android 6 and later give no
 * access to other browsers' history, so the service warns once that protection there is degraded.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeBrowsingServiceTest {

    @Test
    public void turningProtectionOnWarnsOnceThatOtherBrowsersAreNotChecked() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.applicationInfo = new ApplicationInfo();
        chrome.applicationInfo.packageName = "com.android.chrome";
        shadowOf(app.getPackageManager()).installPackage(chrome);
        SafeBrowsingService.requestWarning();

        FeatureSettings.getInstance().postFeatureChange(FeatureType.BROWSING_PROTECTION.ordinal(), true);
        ShadowLooper.idleMainLooper();
        Intent configure = shadowOf(app).getNextStartedService();
        while (!SafeBrowsingService.class.getName().equals(configure.getComponent().getClassName())) {
            configure = shadowOf(app).getNextStartedService();
        }
        ServiceController<SafeBrowsingService> service = Robolectric.buildService(SafeBrowsingService.class, configure)
                .create().startCommand(0, 1);

        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowsingWarningActivityAOSP.class.getName(), warning.getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        BrowsingWarningActivityAOSP activity = Robolectric.buildActivity(BrowsingWarningActivityAOSP.class, warning).setup().get();
        ShadowLooper.idleMainLooper();
        DialogFragmentBase dialog = (DialogFragmentBase) activity.getSupportFragmentManager().findFragmentByTag("dialog.degrade");
        assertEquals(activity.getString(R.string.BP_DEGRADED_DLG_DESCRIPTION, "com.android.chrome\n", activity.getString(R.string.BROWSER_NAME)),
                ((TextView) dialog.getDialog().findViewById(R.id.bp_degrade_description)).getText().toString());

        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildService(SafeBrowsingService.class, configure).create().startCommand(0, 2);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
