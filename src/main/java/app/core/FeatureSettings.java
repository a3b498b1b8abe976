/*
 * Holds the single instance that switches the protection features on and off and publishes one
 * integer state to registered listeners. startProtection runs a StartupTask once, on the calling
 * thread or on a new thread. That task applies each available feature, then either publishes ready
 * state 64 itself or starts a ScanJobController, whose onScannerReady callback publishes 64.
 * Feature changes from elsewhere go through postFeatureChange, which handles them at once or posts
 * them to a main-looper Handler whose handleMessage calls applyFeature. reset disables everything,
 * clears the stored data and returns the state to not started so protection can be started again.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telteno.antispam.IncomingCallReceiver;
import com.telteno.antispam.MmsReceiver;
import com.telteno.antispam.OutgoingCallReceiver;
import com.telteno.applicationcontrol.OnPackagesModifiedReceiver;
import com.telteno.core.SmsReceiver;
import com.telteno.ms.browserhistory.SafeBrowsingService;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.engine.ProtectionService;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.tracking.local.LocalTracker;
import com.telteno.ms.tracking.local.businesslogic.LocalStatsBusinessLogicImpl;
import com.telteno.ms.ui.ScanStateHandler;

import java.util.HashMap;
import java.util.LinkedList;

public final class FeatureSettings implements Handler.Callback, UpdateStatusMonitor.StatusListener, ScanJobController.ScanListener {
    /**
     * Created lazily by getInstance under the class lock and never cleared, so reset works on the
     * same object.
     */
    private static FeatureSettings instance = null;
    private AppAccessManager appControlHelper;
    /**
     * Maps each ReceiverPriority to the receiver registered for it. It stays null until the first
     * registerReceiver call and is set back to null when the last receiver is unregistered.
     */
    private HashMap dynamicReceivers;
    // -2: not started, -1: starting, otherwise the last state handed to the listeners
    private volatile int featureState = -2;
    /**
     * Bound to the main looper with this object as its callback, so posted feature changes are
     * applied on the main thread by handleMessage.
     */
    private final Handler handler;
    /**
     * Null until onScannerReady supplies it and again after onScannerReleased; while it is null,
     * anti-virus changes in applyFeature have no effect.
     */
    public ScanJobController antiVirusFeature;
    /**
     * True only while a StartupTask runs on the thread that called startProtection. During that
     * time postFeatureChange applies changes at once instead of posting them, and the task also
     * applies the current app update.
     */
    boolean runImmediately = false;
    /**
     * addListener keeps this list free of duplicates.
     */
    private LinkedList<StateListener> listeners = new LinkedList<>();
    public final LocalStatsBusinessLogicImpl statsLogic;
    private SmsFilterManager smsHelper = null;
    private ScanStateHandler scanStateHandler = null;
    public InfectionMonitor notifier = null;

    public interface StateListener {
        void onStateChanged(int state);
    }

    /**
     * Marks the setup wizard as running or not; the device-admin receiver leaves the features
     * alone while it runs.
     */
    public static void setSetupWizardRunning(boolean running) {
        com.telteno.ms.ui.AntiTheftSettingUpActivity.setSetupInProgress(running);
    }

    public static synchronized FeatureSettings getInstance() {
        FeatureSettings featureSettings;
        synchronized (FeatureSettings.class) {
            if (instance == null) {
                instance = new FeatureSettings();
            }
            featureSettings = instance;
        }
        return featureSettings;
    }

    private FeatureSettings() {
        Looper mainLooper = Looper.getMainLooper();
        this.antiVirusFeature = null;
        this.handler = new Handler(mainLooper, this);
        this.notifier = new InfectionMonitor();
        MobileSecurityApplication instance = MobileSecurityApplication.getInstance();
        instance.getResources();
        this.statsLogic = new LocalStatsBusinessLogicImpl(instance);
    }

    /**
     * Created on first use and kept; reset reuses it to clear usage data.
     */
    public final synchronized AppAccessManager getAppControlHelper() {
        if (this.appControlHelper == null) {
            MobileSecurityApplication instance = MobileSecurityApplication.getInstance();
            this.appControlHelper = new AppAccessManager(instance);
        }
        return this.appControlHelper;
    }

    /**
     * Built once and kept. Below API 19 the first call also registers an SmsReceiver for incoming
     * SMS at the highest filter priority, Integer.MAX_VALUE. Because the helper is kept, that
     * registration happens only once for this instance.
     */
    public final synchronized SmsFilterManager getSmsHelper() {
        if (this.smsHelper == null) {
            if (PlatformUtils.getSdkVersion() < 19) {
                Context instance = MobileSecurityApplication.getInstance();
                IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                intentFilter.setPriority(2147483647);
                instance.registerReceiver(new SmsReceiver(), intentFilter);
            }
            this.smsHelper = new SmsFilterManager(MobileSecurityApplication.getInstance());
        }
        return this.smsHelper;
    }

    /**
     * Returns the app to its unconfigured state. It stops the security state manager and drops
     * device admin, ignoring a SecurityException from the removal. It then clears the network busy
     * mark and disables every feature, then clears anti-theft commands, usage data, parental
     * control data, update information and all settings. Setting featureState to -2 near the end
     * lets startProtection run a new StartupTask.
     */
    public final synchronized void reset(ContextWrapper contextWrapper) {
        SecurityStateManager.getInstance().stop();
        DeviceAdminManager adminManager = DeviceAdminManager.getInstance();
        if (adminManager.isAdminActive()) {
            try {
                adminManager.devicePolicyManager.removeActiveAdmin(adminManager.adminComponent);
            } catch (SecurityException e) {
            }
        }
        NetworkState networkState = NetworkState.getInstance();
        if (networkState.isBusy()) {
            networkState.markIdle();
        }
        // Without this, a later service state change would call onStatusChanged and switch
        // features back on.
        UpdateStatusMonitor.getInstance().removeListener(this);
        ApplicationSettings settings = ApplicationSettings.getInstance();
        AntiTheftManager.getInstance().disableAntiTheft();
        // Each call passes persist=true, so the disabled state is stored. silent is false, so the
        // parental control branch still sends its feature-enabled broadcast.
        applyFeature(FeatureType.ANTI_VIRUS.ordinal(), false, true, false);
        applyFeature(FeatureType.BROWSING_PROTECTION.ordinal(), false, true, false);
        applyFeature(FeatureType.CALL_BLOCKER.ordinal(), false, true, false);
        applyFeature(FeatureType.ANTI_THEFT.ordinal(), false, true, false);
        applyFeature(FeatureType.FINDER.ordinal(), false, true, false);
        applyFeature(FeatureType.APPLICATION_PRIVACY.ordinal(), false, true, false);
        applyFeature(FeatureType.PARENTAL_CONTROL.ordinal(), false, true, false);
        AntiTheftManager.getInstance().getRemoteCommandHandler().reset(contextWrapper);
        getAppControlHelper().usageTracker.clearAllData();
        ParentalControlDb.getInstance().resetToDefaults();
        FsmsUpdateInformation instance = FsmsUpdateInformation.getInstance(contextWrapper);
        instance.clearInfoXml();
        instance.clearPromotionMessaging();
        this.scanStateHandler = null;
        settings.resetSettings();
        this.featureState = -2;
        UpdateStatusMonitor monitor = UpdateStatusMonitor.getInstance();
        Message obtainMessage = monitor.handler.obtainMessage(101);
        monitor.handler.sendMessage(obtainMessage);
    }

    /**
     * When a helper is given, it is closed before the file is removed so it no longer holds the
     * database open. A null helper only skips that step.
     */
    public static void deleteDatabase(String name, SQLiteOpenHelper helper, ContextWrapper contextWrapper) {
        if (helper != null) {
            helper.close();
        }
        contextWrapper.deleteDatabase(name);
    }

    /**
     * A duplicate listener is ignored. A new listener is called back at once with the current
     * state, but only after a real state has been published, so nothing is sent while the state is
     * -2 or -1.
     */
    public final synchronized void addListener(StateListener stateListener) {
        if (!this.listeners.contains(stateListener)) {
            this.listeners.add(stateListener);
            if (this.featureState != -1 && this.featureState != -2) {
                stateListener.onStateChanged(this.featureState);
            }
        }
    }

    public final synchronized void removeListener(StateListener stateListener) {
        this.listeners.remove(stateListener);
    }

    /**
     * The state is stored before the loop so that addListener sees it. The loop runs over a copy,
     * so a listener may remove itself inside onStateChanged without a
     * ConcurrentModificationException.
     */
    synchronized void notifyState(int state) {
        this.featureState = state;
        for (StateListener listener : new LinkedList<>(this.listeners)) {
            listener.onStateChanged(this.featureState);
        }
    }

    /**
     * Acts only in the not-started state (-2), and moves to -1 first so further calls do nothing
     * until reset. With runImmediately, the whole startup runs on the caller's thread while this
     * lock is held, and the flag is cleared afterwards. Otherwise the task gets its own thread and
     * runImmediately stays false.
     */
    public final synchronized void startProtection(boolean runImmediately, boolean exploitProtectionActive) {
        if (this.featureState == -2) {
            this.runImmediately = runImmediately;
            this.featureState = -1;
            Runnable startupTask = new StartupTask(this, exploitProtectionActive);
            if (this.runImmediately) {
                startupTask.run();
                this.runImmediately = false;
            } else {
                new Thread(startupTask).start();
            }
        }
    }

    /**
     * Scan controller callback. Keeping the controller lets applyFeature make anti-virus changes,
     * and state 64 is published to the listeners.
     */
    @Override
    public final void onScannerReady(ScanJobController scanJobController) {
        this.antiVirusFeature = scanJobController;
        notifyState(64);
    }

    /**
     * Dropping the controller makes later anti-virus changes have no effect; state 1 is then
     * published.
     */
    @Override
    public final void onScannerReleased() {
        this.antiVirusFeature = null;
        notifyState(1);
    }

    /**
     * Encodes the change as message 2, with the feature ordinal in arg1 and 1 or 0 in arg2. For
     * example, disabling CALL_BLOCKER gives arg1 = CALL_BLOCKER.ordinal() and arg2 = 0. During an
     * immediate startup the message is handled on the calling thread; otherwise it is queued to
     * the main-thread handler.
     */
    public final void postFeatureChange(int feature, boolean enabled) {
        int enabledFlag = 1;
        Message obtain = Message.obtain();
        obtain.arg1 = feature;
        if (!enabled) {
            enabledFlag = 0;
        }
        obtain.arg2 = enabledFlag;
        obtain.what = 2;
        if (this.runImmediately) {
            handleMessage(obtain);
        } else {
            this.handler.sendMessage(obtain);
        }
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Any message other than 2 returns false, so the Handler falls back to its own handling.
        if (message.what != 2) {
            return false;
        }
        // Posted changes are always persisted and never silent.
        applyFeature(message.arg1, message.arg2 == 1, true, false);
        return true;
    }

    /**
     * Applies one feature by its FeatureType ordinal. persist decides whether the stored setting
     * is written, and silent suppresses the feature-enabled broadcast. An unknown ordinal changes
     * nothing but still runs the master password checks at the end.
     */
    final void applyFeature(int feature, boolean enabled, boolean persist, boolean silent) {
        MobileSecurityApplication instance = MobileSecurityApplication.getInstance();
        ApplicationSettings settings = ApplicationSettings.getInstance();
        // Before the scan controller exists this branch does nothing, and the change is not kept
        // for later.
        if (feature == FeatureType.ANTI_VIRUS.ordinal()) {
            if (this.antiVirusFeature != null) {
                this.antiVirusFeature.applySettings(enabled, persist);
            }
        } else if (feature == FeatureType.BROWSING_PROTECTION.ordinal()) {
            if (persist) {
                settings.setBrowsingProtectionEnabled(enabled);
            }
            // Only an enabling, non-silent change sends the broadcast; disabling never sends it in
            // this branch.
            if (enabled && !silent) {
                instance.sendBroadcast(new Intent("com.telteno.browser.feature.enabled"));
            }
            // The safe browsing service is configured whether or not the setting was persisted, so
            // the running service follows enabled even for a non-persisted call.
            configureSafeBrowsing(instance, enabled);
            updateProtectionServices();
        } else if (feature == FeatureType.ANTI_THEFT.ordinal()) {
            if (persist) {
                AntiTheftManager.getInstance().getRemoteCommandHandler().setEnabled(enabled);
            }
            AntiTheftManager.getInstance().setComponentsEnabled(enabled);
            updateProtectionServices();
        } else if (feature == FeatureType.FINDER.ordinal()) {
            // Finder only toggles the anti-theft components; nothing is persisted and the
            // protection services are not updated.
            AntiTheftManager.getInstance().setComponentsEnabled(enabled);
        } else if (feature == FeatureType.PARENTAL_CONTROL.ordinal()) {
            if (persist) {
                ParentalControlDb.getInstance().setParentalControlEnabled(enabled);
                getAppControlHelper().usageTracker.setApplicationControlEnabled(enabled);
            }
            // component state 1 = enabled, 2 = disabled
            ComponentName componentName = new ComponentName(instance, ApplicationControlService.class);
            PackageManager packageManager = instance.getPackageManager();
            int newState;
            if (enabled) {
                newState = 1;
            } else {
                newState = 2;
            }
            // The flag value 1 is PackageManager.DONT_KILL_APP, so the app keeps running while the
            // component changes. The current state is read first so an unchanged component is not
            // written again.
            if (packageManager.getComponentEnabledSetting(componentName) != newState) {
                packageManager.setComponentEnabledSetting(componentName, newState, 1);
            }
            componentName = new ComponentName(instance, OnPackagesModifiedReceiver.class);
            packageManager = instance.getPackageManager();
            if (enabled) {
                newState = 1;
            } else {
                newState = 2;
            }
            if (packageManager.getComponentEnabledSetting(componentName) != newState) {
                packageManager.setComponentEnabledSetting(componentName, newState, 1);
            }
            // The service is started only when enabling; no stop request is sent when disabling.
            if (enabled) {
                instance.startService(new Intent(instance, ApplicationControlService.class));
            }
            AppControlState.getInstance().setEnabled(enabled);
            AppAccessManager appControlHelper = getAppControlHelper();
            // The monitor service learns the new application-control state through this intent
            // extra.
            Intent intent2 = new Intent(appControlHelper.application, MonitorService.class);
            intent2.putExtra("com.telteno.activitymonitor.extra.enableApplicationControlling", enabled);
            appControlHelper.application.startService(intent2);
            // Secure browser enforcement uses the stored parental control state rather than
            // enabled, so it can differ from this call when persist is false.
            startSecureBrowserEnforcement(instance);
            // Unlike in browsing protection, this broadcast is sent on disable as well, whenever
            // the call is not silent.
            if (!silent) {
                instance.sendBroadcast(new Intent("com.telteno.browser.feature.enabled"));
            }
            updateProtectionServices();
        } else if (feature == FeatureType.CALL_BLOCKER.ordinal()) {
            ComponentName componentName2 = new ComponentName(instance, IncomingCallReceiver.class);
            PackageManager packageManager = instance.getPackageManager();
            int newState;
            if (enabled) {
                newState = 1;
            } else {
                newState = 2;
            }
            if (packageManager.getComponentEnabledSetting(componentName2) != newState) {
                packageManager.setComponentEnabledSetting(componentName2, newState, 1);
            }
            componentName2 = new ComponentName(instance, OutgoingCallReceiver.class);
            packageManager = instance.getPackageManager();
            if (enabled) {
                newState = 1;
            } else {
                newState = 2;
            }
            if (packageManager.getComponentEnabledSetting(componentName2) != newState) {
                packageManager.setComponentEnabledSetting(componentName2, newState, 1);
            }
            // The MMS receiver is toggled only below API 19.
            if (PlatformUtils.getSdkVersion() < 19) {
                componentName2 = new ComponentName(instance, MmsReceiver.class);
                packageManager = instance.getPackageManager();
                if (enabled) {
                    newState = 1;
                } else {
                    newState = 2;
                }
                if (packageManager.getComponentEnabledSetting(componentName2) != newState) {
                    packageManager.setComponentEnabledSetting(componentName2, newState, 1);
                }
            }
            if (persist) {
                // Stored under key c0 as 1 or 0.
                SettingsProvider.putInt(instance, "c0", enabled ? 1 : 0);
            }
        }
        // This check runs after any feature: while parental control is on, the master password
        // dialog is never shown.
        if (ParentalControlDb.getInstance().isParentalControlEnabled()) {
            return;
        }
        // When remote commands are on, the dialog is shown only if Finder is available, meaning
        // its primary or secondary resource flag is true and it is supported. When remote commands
        // are off, this check is skipped.
        if (AntiTheftManager.getInstance().getRemoteCommandHandler().isEnabled()) {
            FeatureType finder = FeatureType.FINDER;
            Context context = instance;
            boolean finderAvailable = (context.getResources().getBoolean(finder.primaryResId) && finder.isSupported(context))
                    || (context.getResources().getBoolean(finder.secondaryResId) && finder.isSupported(context));
            if (!finderAvailable) {
                return;
            }
        }
        // Reached only after both checks pass; the dialog appears when a shared master password is
        // stored.
        if (settings.hasValue(ApplicationSettings.Key.SHARED_MASTER_PASSWORD)) {
            MasterPasswordDialog.show();
        }
    }

    /** Stops an automatic activation that is still running. */
    public final void cancelActivation() {
        Context context = MobileSecurityApplication.getInstance();
        context.stopService(new Intent(context, com.telteno.ms.activation.ActivationService.class));
    }

    /**
     * Sends the stored parental control state to the monitor service, not a value chosen by the
     * caller.
     */
    public static void startSecureBrowserEnforcement(Context context) {
        Intent intent = new Intent(context, MonitorService.class);
        intent.putExtra("com.telteno.activitymonitor.extra.EnableSecureBrowserEnforcement", FeatureType.PARENTAL_CONTROL.isEnabled(context));
        context.startService(intent);
    }

    /**
     * Keeps the security state manager running while parental control with application control is
     * on or exploit protection is on, and stops it otherwise. For example, a running manager with
     * both off is stopped, and a stopped manager with exploit protection on is started. In every
     * case the protection service is started afterwards.
     */
    private void updateProtectionServices() {
        boolean parentalControlActive;
        Context instance = MobileSecurityApplication.getInstance();
        boolean antiTheftActive = AntiTheftManager.getInstance().exploitProtectionOn;
        AppAccessManager accessManager = getAppControlHelper();
        if (FeatureType.PARENTAL_CONTROL.isEnabled(instance) && accessManager.usageTracker.isApplicationControlEnabled()) {
            parentalControlActive = true;
        } else {
            parentalControlActive = false;
        }
        boolean running = SecurityStateManager.getInstance().isRunning();
        if (!(parentalControlActive || antiTheftActive || !running)) {
            SecurityStateManager.getInstance().stop();
        }
        if (!(running || (!parentalControlActive && !antiTheftActive))) {
            SecurityStateManager.getInstance().start(MobileSecurityApplication.getInstance());
        }
        ProtectionService.start(instance);
    }

    private static void configureSafeBrowsing(Context context, boolean enabled) {
        Intent intent = new Intent(context, SafeBrowsingService.class);
        intent.setAction("com.telteno.ms.browserhistory.action.CONFIGURE");
        intent.putExtra("settings.is.enabled", enabled);
        context.startService(intent);
    }

    /**
     * Sets the ready state without calling listeners; only listeners added later see it, through
     * addListener.
     */
    public final synchronized void markReady() {
        this.featureState = 64;
    }

    @Override
    public final void onStatusChanged(ServiceState serviceState, ElapsedPeriod elapsedPeriod) {
        Context instance = MobileSecurityApplication.getInstance();
        boolean licensed = (serviceState == ServiceState.Undefined || serviceState == ServiceState.Expired || serviceState == ServiceState.Free) ? false : true;
        applyFeature(FeatureType.ANTI_VIRUS.ordinal(), FeatureType.ANTI_VIRUS.isEnabled(instance), licensed, false);
        applyFeature(FeatureType.ANTI_THEFT.ordinal(), FeatureType.ANTI_THEFT.isEnabled(instance), licensed, false);
        applyFeature(FeatureType.FINDER.ordinal(), FeatureType.FINDER.isEnabled(instance), licensed, false);
        applyFeature(FeatureType.PARENTAL_CONTROL.ordinal(), FeatureType.PARENTAL_CONTROL.isEnabled(instance), licensed, false);
        applyFeature(FeatureType.BROWSING_PROTECTION.ordinal(), FeatureType.BROWSING_PROTECTION.isEnabled(instance), licensed, false);
        applyFeature(FeatureType.CALL_BLOCKER.ordinal(), FeatureType.CALL_BLOCKER.isEnabled(instance), licensed, false);
        ApplicationSettings.getInstance().setInteger(ApplicationSettings.Key.UI_LAUNCHED_ON_EXPIRATION_COUNT, 0);
    }

    /**
     * Created on demand; reset sets it to null so the next call builds a new one.
     */
    public final synchronized ScanStateHandler getScanStateHandler() {
        if (this.scanStateHandler == null) {
            this.scanStateHandler = new ScanStateHandler();
        }
        return this.scanStateHandler;
    }

    public static void setLoggingEnabled(boolean enabled) {
        PlatformUtils.setLoggingEnabled(enabled);
    }

    public static void resetSafeBrowsing() {
        // The safe browsing service is asked to reset only below API 23, and only while browsing
        // protection is enabled.
        if (PlatformUtils.getSdkVersion() < 23) {
            Context instance = MobileSecurityApplication.getInstance();
            if (FeatureType.BROWSING_PROTECTION.isEnabled(instance)) {
                Intent intent = new Intent(instance, SafeBrowsingService.class);
                intent.setAction("com.telteno.ms.browserhistory.action.RESET");
                instance.startService(intent);
            }
        }
    }

    public static LocalTracker getLocalTracker() {
        return ((TrackingHelper) TrackingHelper.getInstance()).localTracker;
    }

    // Registers at most one receiver per priority; the priority's ordinal is the filter priority.
    public final boolean registerReceiver(ContextWrapper contextWrapper, ActionReceiver actionReceiver, ReceiverPriority receiverPriority) {
        if (this.dynamicReceivers == null) {
            this.dynamicReceivers = new HashMap<>();
        }
        // A second registration for the same priority is refused with false, and the given
        // receiver is not registered.
        if (this.dynamicReceivers.get(receiverPriority) != null) {
            return false;
        }
        IntentFilter intentFilter = new IntentFilter("98dfjkhf a97");
        // The filter priority comes from the ordinal, so later constants of ReceiverPriority get a
        // higher priority.
        intentFilter.setPriority(receiverPriority.ordinal());
        contextWrapper.registerReceiver(actionReceiver, intentFilter);
        this.dynamicReceivers.put(receiverPriority, actionReceiver);
        return true;
    }

    /**
     * Does nothing when no receiver is stored for the priority. The map is dropped once it is
     * empty, so registerReceiver creates it again.
     */
    public final void unregisterReceiver(ContextWrapper contextWrapper, ReceiverPriority receiverPriority) {
        if (this.dynamicReceivers != null) {
            ActionReceiver actionReceiver = (ActionReceiver) this.dynamicReceivers.remove(receiverPriority);
            if (actionReceiver != null) {
                contextWrapper.unregisterReceiver(actionReceiver);
                if (this.dynamicReceivers.isEmpty()) {
                    this.dynamicReceivers = null;
                }
            }
        }
    }
}
