/*
 * Sticky service that shows or removes a foreground notification reflecting the protection state.
 * Starting the service, a change to this app's own package, or a state change from the app-control
 * usage tracker each schedule message 1 two seconds later. Only one such message is kept pending
 * at a time. handleMessage collects the feature-allowed, feature and lock states into a
 * ProtectionServiceConfiguration and picks a notification code from the status period category. It
 * then either leaves the foreground state for -1 or posts the notification built by
 * NotificationHelper.
 */
package com.telteno.ms.engine;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.telteno.ms.accessibility.FsAccessibility;

import java.util.LinkedList;
import java.util.List;

import app.core.AndroidVersion;
import app.core.AppAccessManager;
import app.core.AntiTheftManager;
import app.core.AppState;
import app.core.ApplicationControl;
import app.core.ElapsedPeriod;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.NotificationHelper;
import app.core.StateListener;
import app.core.UpdateStatusMonitor;

public class ProtectionService extends Service implements StateListener, Handler.Callback {
    private Handler handler;
    /**
     * Restarts the service when a package-changed broadcast names this app's own package.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            String nameOfPackage = data.getSchemeSpecificPart();
            if (context.getPackageName().equals(nameOfPackage)) {
                start(context);
            }
        }
    };

    /**
     * 
     * @param context Session instance.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, ProtectionService.class));
    }

    
    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is created first so that starts and state callbacks arriving later can post
        // to it.
        handler = new Handler(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        FeatureSettings settings = FeatureSettings.getInstance();
        settings.getAppControlHelper().usageTracker.addListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters what onCreate registered, so the receiver and the listener do not outlive
        // the service.
        unregisterReceiver(packageReceiver);
        FeatureSettings settings = FeatureSettings.getInstance();
        settings.getAppControlHelper().usageTracker.removeListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The hasMessages check merges repeated starts: several starts within two seconds produce
        // a single refresh.
        if (this.handler != null && !handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1, 2000L);
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1) {
            boolean enabled = false, active;

            UpdateStatusMonitor statusMonitor = UpdateStatusMonitor.getInstance();
            enabled = AppState.getInstance().isFeatureAllowed(statusMonitor.getStatus(), statusMonitor.getServiceState())
                    || AppState.LEVEL_HIGH == 0;
            active = FeatureType.BROWSING_PROTECTION.isActive(ProtectionService.this);
            boolean parentalControl = FeatureType.PARENTAL_CONTROL.isActive(ProtectionService.this);
            int appControlState = statusMonitor.getStatus().periodDays;
            AppState.getInstance();
            boolean deviceLocked = AntiTheftManager.getInstance().getPolicy().isLocked();

            ProtectionServiceConfiguration configuration = new ProtectionServiceConfiguration(enabled, active, parentalControl, appControlState, deviceLocked);

            // Dynamic state from = appControlState
            int notification = -1;
            // periodDays must lie between 1 and the number of categories, because it is used as a
            // one-based index; e.g. 1 selects the first constant.
            switch (ElapsedPeriod.Category.values()[configuration.state - 1]) {
                case ElapsedPeriod.Category.SECOND:
                case ElapsedPeriod.Category.EIGHTH:
                	notification = getBlockingReason(configuration);
                    break;
                // For these categories a completed setup shows -20; otherwise the blocking reason
                // is shown.
                case ElapsedPeriod.Category.FIFTH:
                case ElapsedPeriod.Category.SEVENTH:
                	if (!configuration.setupComplete) {
                        notification = getBlockingReason(configuration);
                    } else {
                        notification = -20;
                    }
                    break;
                // For these categories a completed setup shows -2 instead.
                case ElapsedPeriod.Category.THIRD:
                case ElapsedPeriod.Category.FOURTH:
                	notification = !configuration.setupComplete ? getBlockingReason(configuration) : -2;
                    break;
                // Every other category keeps -1, which removes the notification below.
                default:
                    break;
            }
            boolean hasAction = false;
            List<Object> args = new LinkedList<Object>();
            // special extras to be presented in the notification
            if (notification == -45) {
                AppAccessManager helper = FeatureSettings.getInstance().getAppControlHelper();
                args.add(Integer.valueOf(helper.getRemainingTimeMillis()));
                Integer settingBoolean = helper.usageTracker.getSettingInteger2(ApplicationControl.Setting.TIME_LIMITS_ENABLED);
                boolean timeBased = settingBoolean != null ? settingBoolean.intValue() != 0 : false;
                args.add(Boolean.valueOf(timeBased));
                hasAction = true;
            } else if (notification == -20 || notification == -2 || notification == -47) {
                hasAction = true;
            }
            // -1 means there is nothing to show, so the foreground state and its notification are
            // removed.
            if (notification == -1) {
                stopForeground(true);
                return true;
            }
            
            MobileSecurityApplication app = MobileSecurityApplication.getInstance();
            NotificationHelper notificationHelper = new NotificationHelper(app);
            Notification notificationObject = notificationHelper.createNotification(notification, hasAction, args.toArray());
            // Reusing the same id on each refresh replaces the previously shown notification.
            startForeground(-23, notificationObject);
            return true;
        }
        return false;
    }

    /**
     * Checks in priority order: parental control before a locked device, which comes before
     * browsing protection. Example: parental control active, with the accessibility service down
     * and a nonzero malfunction status, gives -47; otherwise parental control gives -45. Browsing
     * protection counts only below Android M, and when nothing applies the result is -1.
     */
    private static int getBlockingReason(ProtectionServiceConfiguration configuration) {
        if (configuration.parentalControl) {
            MobileSecurityApplication app = MobileSecurityApplication.getInstance();
            boolean isServiceDown = FsAccessibility.isJellyBeanSupported(app)
                    && !FsAccessibility.isAccessibilityFlagSet(app);
            if (isServiceDown) {
                Integer malfunction = FeatureSettings.getInstance().getAppControlHelper().usageTracker
                        .getSettingInteger2(ApplicationControl.Setting.MALFUNCTION_STATUS);
                if (malfunction != null && malfunction.intValue() != 0) {
                    return -47;
                }
            }
            return -45;
        } else if (configuration.deviceLocked) {
            return -46;
        }

        if (configuration.browsingProtection && AndroidVersion.getSdkVersion() < Build.VERSION_CODES.M) { 
            return -44;
        }
        return -1;
    }

    @Override
    public final void onStateChanged(boolean enabled) {
        if (this.handler != null && !this.handler.hasMessages(1)) {
            this.handler.sendEmptyMessageDelayed(1, 2000L);
        }
    }

    /**
     * Snapshot of the inputs handleMessage uses: setupComplete holds the feature-allowed flag, and
     * state holds the status period in days, which serves as the category index.
     */
    public static class ProtectionServiceConfiguration {
        boolean setupComplete;
        boolean browsingProtection;
        boolean parentalControl;
        int state;
        private boolean reserved;
        boolean deviceLocked;

        public ProtectionServiceConfiguration(boolean enabled, boolean active, boolean parentalControlState, int state, boolean deviceLocked) {
            this.setupComplete = enabled;
            this.browsingProtection = active;
            this.parentalControl = parentalControlState;
            this.state = state;
            this.reserved = false;
            this.deviceLocked = deviceLocked;
        }
    }
}
