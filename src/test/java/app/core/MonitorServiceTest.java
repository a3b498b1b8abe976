package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.accessibility.AccessibilityEvent;

import com.telteno.ms.accessibility.FsAccessibility;
import com.telteno.ms.accessibility.FsAccessibilityService;
import com.telteno.ms.ui.PasswordVerificationActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Application control: the monitor sees the app in front and locks a blocked one. */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    private static final String GAME = "com.example.game";

    @Test
    public void blockedAppInFrontOpensTheLockScreen() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        shadowOf(app.getPackageManager()).installPackage(game);
        FeatureSettings.getInstance().getAppControlHelper().usageTracker.setPolicy(GAME, AppAccessManager.Policy.BlockAlways);
        FsAccessibility.setAccessibilityFlag(app);

        Intent remote = new Intent(app, ActivityMonitorService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(remote,
                new ComponentName(app, ActivityMonitorService.class),
                Robolectric.buildService(ActivityMonitorService.class).create().get().onBind(remote));
        Robolectric.buildService(MonitorService.class, new Intent(app, MonitorService.class)
                .putExtra("com.telteno.activitymonitor.extra.enableApplicationControlling", true))
                .create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        FsAccessibilityService accessibility = Robolectric.buildService(FsAccessibilityService.class).create().get();
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearNextStartedActivities();

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(GAME);
        event.setClassName(GAME + ".Main");
        accessibility.onAccessibilityEvent(event);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(PasswordVerificationActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(GAME, lock.getStringExtra("com.telteno.activitymonitor.extra.BLOCKED_APP_NAME"));
        assertTrue(lock.getBooleanExtra("com.telteno.activitymonitor.extra.APPLICATION_BEING_BLOCKED", false));
    }
}
