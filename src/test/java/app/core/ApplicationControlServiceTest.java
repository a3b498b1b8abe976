package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.telteno.applicationcontrol.OnPackagesModifiedReceiver;
import com.telteno.ms.settings.ApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Parental control keeps its app list in step with the apps the child installs. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationControlServiceTest {

    @Test(timeout = 60000)
    public void newAppIsBlockedWhenBlockNewAppsIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FeatureSettings.getInstance().postFeatureChange(FeatureType.PARENTAL_CONTROL.ordinal(), true);
        ShadowLooper.idleMainLooper();
        ComponentName receiver = new ComponentName(app, OnPackagesModifiedReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        ApplicationSettings.getInstance().setBoolean(ApplicationSettings.Key.BLOCK_NEW_APPS, true);
        shadowOf(app).clearStartedServices();

        // Robolectric registers manifest receivers without their data scheme, so the package
        // broadcast is handed to the manifest's receiver directly.
        installLaunchable(app, "com.example.new");
        new OnPackagesModifiedReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ApplicationControlService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(ApplicationControlService.class, started).create().startCommand(0, 1);
        ApplicationControl control = FeatureSettings.getInstance().getAppControlHelper().usageTracker;
        while (control.resolvePolicy("com.example.new", null) != AppAccessManager.Policy.BlockAlways) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        new OnPackagesModifiedReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static void installLaunchable(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }
}
