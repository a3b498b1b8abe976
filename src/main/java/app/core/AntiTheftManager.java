/*
 * Coordinates the anti-theft feature through one instance created with the class. It hands out the
 * remote command actions, and each forwards to a helper that is built on first use: locate to
 * AccountState, lock to RemoteLockController, wipe to LocationHelper and alarm to SimStateHelper.
 * The helper getters share the instance's fields under its lock. enableAntiTheft registers the SMS
 * command filter, enables the device admin receiver and starts AntiTheftService when anti-theft or
 * finder is on, and disableAntiTheft reverses those steps. setComponentsEnabled switches receivers
 * and services and subscribes to lock state changes, which onStateChanged turns into a
 * notification.
 */
package app.core;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telteno.antitheft.receiver.OnDeviceAdminActionReceiver;
import com.telteno.antitheft.receiver.OnKeyguardGoneReceiver;
import com.telteno.antitheft.receiver.OnSdCardMountedReceiver;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.engine.OnSimStateChangedReceiver;
import com.telteno.ms.ui.SettingChangedNotificationActivity;

public final class AntiTheftManager implements AntiTheftCallbacks,
        RemoteLockController.StateListener {

    /**
     * Created during class initialization, so the constructor's application lookup runs then, and
     * getInstance always returns this same object.
     */
    private static AntiTheftManager instance = new AntiTheftManager();
    /**
     * Built on first use by getRemoteCommandHandler; disableAntiTheft closes it and resets the
     * field to null, so the next use builds a fresh one.
     */
    private AntiTheftSettings remoteCommandHandler = null;
    private RemoteLockController policy = null;
    private LocationHelper locationHelper = null;
    private SimStateHelper simStateHelper = null;
    public boolean antiTheftActive = false;
    private boolean receiverDisabled = false;
    public boolean exploitProtectionOn = false;
    /**
     * Set only when enableAntiTheft starts AntiTheftService, so disableAntiTheft stops the service
     * only in that case.
     */
    private boolean serviceStarted = false;
    public final MobileSecurityApplication app;
    final ContentResolver resolver;

    @Override
    public AccountState createLocator() {
        return new AccountState(app);
    }

    @Override
    public RemoteLockController getPolicyManager() {
        return getPolicy();
    }

    @Override
    public LocateAction getLocate() {
        // Each execution builds a new AccountState through createLocator, so no locator object is
        // kept between commands.
        return new LocateAction() {
            @Override
            public void execute(String replyTo, String adminId) {
                createLocator().locate(replyTo, adminId);
            }
        };
    }

    @Override
    public PayloadAction getLock() {
        return new PayloadAction() {
            @Override
            public void execute(String replyTo, String adminId, String payload) {
                // getPolicy is called when the command runs, not when the action is created, so
                // the action uses the controller cached at that moment and creates one if none
                // exists.
                getPolicy().lock(replyTo, adminId, payload);
            }
        };
    }

    @Override
    public PayloadAction getWipe() {
        return new PayloadAction() {
            @Override
            public void execute(String replyTo, String adminId, String payload) {
                getLocationHelper().wipe(replyTo, adminId, payload);
            }
        };
    }

    @Override
    public AlarmAction getAlarm() {
        return new AlarmAction() {
            @Override
            public void execute(String replyTo, String adminId, String option, String payload) {
                getSimStateHelper().playAlarm(replyTo, adminId, option, payload);
            }
        };
    }

    private AntiTheftManager() {
        app = MobileSecurityApplication.getInstance();
        resolver = app.getContentResolver();
    }

    /**
     * Returns true on every path. It is synchronized with disableAntiTheft and the getters, so
     * serviceStarted and the cached helpers change under one lock.
     */
    public synchronized boolean enableAntiTheft() {
        // Start listening for commands
        FeatureSettings.getInstance().getSmsHelper().addFilter(SmsCommandHandler.getInstance());
        // This calls the lock controller's own setComponentsEnabled, not the method of this class,
        // and it does so before the admin receiver is enabled.
        instance.getPolicy().setComponentsEnabled(false);
        ComponentName adminReceiver = new ComponentName(app, OnDeviceAdminActionReceiver.class);
        PackageManager packageManager = app.getPackageManager();
        // Reading the current state first means setComponentEnabledSetting runs only on a real
        // change; DONT_KILL_APP keeps the app process alive when it does.
        if (packageManager.getComponentEnabledSetting(adminReceiver) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            packageManager.setComponentEnabledSetting(adminReceiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        // Start the service only if anti-theft or finder is enabled
        if (!FeatureType.ANTI_THEFT.isEnabled(app)) {
            FeatureType finder = FeatureType.FINDER;
            // Finder counts as enabled when it is activated and either its primary or its
            // secondary boolean resource is true.
            boolean isFinderEnabled =
                    (app.getResources().getBoolean(finder.primaryResId) && finder.isActivated(app))
                    || (app.getResources().getBoolean(finder.secondaryResId) && finder.isActivated(app));
            if (!isFinderEnabled) {
                // With neither feature on, the SMS filter and the admin receiver stay active, but
                // no service starts and serviceStarted stays false.
                return true;
            }
        }
        
        Intent intent = new Intent(app, AntiTheftService.class);
        app.startService(intent);
        serviceStarted = true;
        return true;
    }

    /**
     * Undoes enableAntiTheft. It stops the service only if this instance started it, turns exploit
     * protection off, drops the settings object, disables the keyguard and admin receivers, and
     * removes the SMS filter last.
     */
    public synchronized void disableAntiTheft() {
        if (serviceStarted) {
            Intent intent = new Intent(app, AntiTheftService.class);
            app.stopService(intent);
            serviceStarted = false;
        }

        setExploitProtection(false);

        // The getter creates a settings object if none is cached, so this closes whichever one
        // exists and clears the field for the next caller.
        AntiTheftSettings setting = getRemoteCommandHandler();
        if (setting != null) {
            setting.close();
            remoteCommandHandler = null;
        }
        ComponentName keyguardReceiver = new ComponentName(app, OnKeyguardGoneReceiver.class);
        PackageManager packageManager = app.getPackageManager();
        // The keyguard and admin receivers are written only when they are not already disabled,
        // which avoids redundant package manager calls.
        if (packageManager.getComponentEnabledSetting(keyguardReceiver) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            packageManager.setComponentEnabledSetting(keyguardReceiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        ComponentName adminReceiver = new ComponentName(app, OnDeviceAdminActionReceiver.class);
        PackageManager adminPackageManager = app.getPackageManager();
        if (adminPackageManager.getComponentEnabledSetting(adminReceiver) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            adminPackageManager.setComponentEnabledSetting(adminReceiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }

        // Stop listening for commands
        FeatureSettings.getInstance().getSmsHelper().removeFilter(SmsCommandHandler.getInstance());
    }


    /**
     * The getters are synchronized so that two threads cannot each construct and cache a separate
     * helper.
     */
    public synchronized AntiTheftSettings getRemoteCommandHandler() {
        if (remoteCommandHandler == null) {
            remoteCommandHandler = new AntiTheftSettings();
        }
        return remoteCommandHandler;
    }

    public synchronized RemoteLockController getPolicy() {
        if (policy == null) {
            policy = new RemoteLockController();
        }

        return policy;
    }

    @Override
    public synchronized LocationHelper getLocationHelper() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper(app);
        }
        return locationHelper;
    }

    @Override
    public synchronized SimStateHelper getSimStateHelper() {
        if (simStateHelper == null) {
            simStateHelper = new SimStateHelper(app);
        }
        return simStateHelper;
    }

    public static AntiTheftManager getInstance() {
        return instance;
    }

    /**
     * Does nothing while finder is activated. It acts only below SDK 16, by sending MonitorService
     * an intent with an enable or disable extra, and exploitProtectionOn changes only there.
     */
    private void setExploitProtection(boolean enable) {
        FeatureType finder = FeatureType.FINDER;
        boolean isFinderEnabled =
                (app.getResources().getBoolean(finder.primaryResId) && finder.isActivated(app))
                || (app.getResources().getBoolean(finder.secondaryResId) && finder.isActivated(app));
        if (isFinderEnabled) {
            return;
        }
        if (PlatformUtils.getSdkVersion() < 16) {
            Intent intent = new Intent(app, MonitorService.class);
            if (enable) {
                intent.putExtra("com.telteno.activitymonitor.extra.enableExploitationProtection", 1);
            } else {
                intent.putExtra("com.telteno.activitymonitor.extra.DisableExploitationProtection", 1);
            }
            app.startService(intent);
            exploitProtectionOn = enable;
        }
    }

    /**
     * Returns at once when the product config excludes anti-theft. Otherwise the listener
     * subscription, exploit protection, the SIM receiver, SimChangedAlertService, AntiTheftService
     * and the SD card receiver all follow enable, and the service is started or stopped at the
     * end.
     */
    public final void setComponentsEnabled(boolean enable) {
        if (ProductConfig.isAntiTheftExcluded()) {
            return;
        }

        if (enable) {
            // While components are enabled, this manager is registered with the lock controller so
            // that onStateChanged hears its state changes.
            getPolicy().addStateListener(this);
        } else {
            getPolicy().removeStateListener(this);
        }

        setExploitProtection(enable);

        // simReceiverEnabled ends up equal to enable, so the SIM receiver gets the same state as
        // the other components.
        boolean simReceiverEnabled = true;
        if (!enable) {
            app.getResources();
            simReceiverEnabled = false;
        }
        int componentState = enable
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        ComponentName simReceiver = new ComponentName(app, OnSimStateChangedReceiver.class);
        PackageManager simPackageManager = app.getPackageManager();
        int simReceiverState = simReceiverEnabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        if (simPackageManager.getComponentEnabledSetting(simReceiver) != simReceiverState) {
            simPackageManager.setComponentEnabledSetting(simReceiver, simReceiverState, PackageManager.DONT_KILL_APP);
        }

        ComponentName alertService = new ComponentName(app, SimChangedAlertService.class);
        PackageManager alertPackageManager = app.getPackageManager();
        if (alertPackageManager.getComponentEnabledSetting(alertService) != componentState) {
            alertPackageManager.setComponentEnabledSetting(alertService, componentState, PackageManager.DONT_KILL_APP);
        }

        ComponentName antiTheftService = new ComponentName(app, AntiTheftService.class);
        PackageManager servicePackageManager = app.getPackageManager();
        if (servicePackageManager.getComponentEnabledSetting(antiTheftService) != componentState) {
            servicePackageManager.setComponentEnabledSetting(antiTheftService, componentState, PackageManager.DONT_KILL_APP);
        }

        ComponentName sdCardReceiver = new ComponentName(app, OnSdCardMountedReceiver.class);
        PackageManager sdCardPackageManager = app.getPackageManager();
        if (sdCardPackageManager.getComponentEnabledSetting(sdCardReceiver) != componentState) {
            sdCardPackageManager.setComponentEnabledSetting(sdCardReceiver, componentState, PackageManager.DONT_KILL_APP);
        }

        // The start or stop request is sent only after every component state above has been
        // written. Android does not start a service whose component is disabled.
        final Intent intent = new Intent();
        intent.setClass(app, AntiTheftService.class);
        if (enable) {
            app.startService(intent);
        } else {
            app.stopService(intent);
        }
    }

    @Override
    public void onStateChanged(boolean enable) {
        // Acts only on disable. Type 1 is used when anti-theft is activated, 2 when finder has the
        // lock command enabled, and 0 when neither is activated; finder without the lock command
        // shows nothing.
        if (!enable) {
            int type = 0;
            FeatureType antiTheft = FeatureType.ANTI_THEFT;
            boolean isAntiTheftEnabled =
                    (app.getResources().getBoolean(antiTheft.primaryResId) && antiTheft.isActivated(app))
                    || (app.getResources().getBoolean(antiTheft.secondaryResId) && antiTheft.isActivated(app));
            if (isAntiTheftEnabled) {
                type = 1;
            } else {
                FeatureType finder = FeatureType.FINDER;
                boolean isFinderEnabled =
                        (app.getResources().getBoolean(finder.primaryResId) && finder.isActivated(app))
                        || (app.getResources().getBoolean(finder.secondaryResId) && finder.isActivated(app));
                if (isFinderEnabled) {
                    if (getRemoteCommandHandler().getEnabledCommands()
                            .contains(AntiTheftSettings.Command.COMMAND_LOCK)) {
                        type = 2;
                    } else {
                        return;
                    }
                }
            }
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is launched from the
            // application context rather than from an activity.
            final Intent intent = new Intent(app, SettingChangedNotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_setting_notification_type", 50001);
            // The chosen feature type of 0, 1 or 2 goes to the activity together with the fixed
            // notification type.
            intent.putExtra("extra_setting_notification_feature_type", type);
            app.startActivity(intent);
        }
    }

    public boolean isCommandSupported(AntiTheftSettings.Command cmd) {
        boolean supported = false;
        // Commands not listed fall to the default branch and report false.
        switch (cmd) {
            case COMMAND_LOCATE:
                AccountState state = new AccountState(app);
                // Locate is supported only when a newly built AccountState reports isLocated.
                supported = state.isLocated();
                break;
            case COMMAND_LOCK:
            case COMMAND_WIPE:{
                AppState.getInstance();
                boolean lockAllowed = "".isEmpty() || getPolicy().isLocked();
                // Lock and wipe are supported only when the device admin is active, and
                // lockAllowed is ANDed with that check.
                boolean adminActive = DeviceAdminManager.getInstance().isAdminActive();
                supported = adminActive && lockAllowed;
                break;
            }
            case COMMAND_ALARM:
                // The alarm has no precondition, so it is always reported as supported.
                supported = true;
                break;
            default:
                break;
        }
        return supported;
    }

}
