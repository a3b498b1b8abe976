/*
 * Runs the one-time protection startup for FeatureSettings, either on the thread that called
 * startProtection or on its own thread. It installs SMS filters, requests network time and works
 * out whether the service is licensed. It then applies each available feature silently, persisting
 * only when licensed. A feature counts as available when its primary or secondary resource flag is
 * true and it is supported. It finishes by starting the scan service or publishing ready state 64
 * directly, then starts the product controller.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telteno.core.OnBootReceiver;
import com.telteno.ms.antitheft.RemoteATService;
import com.telteno.ms.cosmos.CosmosManager;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.engine.MspPushReceivedHandler;
import com.telteno.ms.settings.ServiceState;

final class StartupTask implements Runnable {
    private FeatureSettings controller;
    /**
     * Receives the second argument of startProtection and is passed to setLoggingEnabled.
     */
    private boolean immediate;
    private MobileSecurityApplication application;

    StartupTask(FeatureSettings controller, boolean immediate) {
        this.controller = controller;
        this.immediate = immediate;
        this.application = MobileSecurityApplication.getInstance();
    }

    @Override
    public final void run() {
        FeatureType featureType = null;
        boolean expired = false;
        this.controller.getSmsHelper().addFilter(new MspPushReceivedHandler(this.application));
        TimeSync instance = TimeSync.getInstance(this.application);
        // Network time is requested only when no server time is stored yet and the network check
        // returns 1.
        if (NetworkState.getAllowedNetwork(TimeSync.appContext, 105) == 1 && !instance.hasServerTime()) {
            NtpSyncService.sendAction(TimeSync.appContext, "get_ntp_time");
        }
        ServiceState serviceState = UpdateStatusMonitor.getInstance().getServiceState();
        if (serviceState == ServiceState.Expired) {
            AppState.getInstance();
            expired = true;
        }
        // Licensed unless the state is Expired or Undefined. Free counts as licensed here, unlike
        // in FeatureSettings.onStatusChanged.
        boolean licensed = (expired || serviceState == ServiceState.Undefined) ? false : true;
        Context context = this.application;
        ComponentName componentName = new ComponentName(this.application, OnBootReceiver.class);
        PackageManager packageManager = context.getPackageManager();
        // The boot receiver is forced to enabled (state 1, with DONT_KILL_APP) whenever it is in
        // any other state.
        if (packageManager.getComponentEnabledSetting(componentName) != 1) {
            packageManager.setComponentEnabledSetting(componentName, 1, 1);
        }
        this.application.getResources();
        FeatureSettings.setLoggingEnabled(this.immediate);
        if ((this.application.getResources().getBoolean(FeatureType.BROWSING_PROTECTION.primaryResId) && FeatureType.BROWSING_PROTECTION.isSupported(this.application)) || (this.application.getResources().getBoolean(FeatureType.BROWSING_PROTECTION.secondaryResId) && FeatureType.BROWSING_PROTECTION.isSupported(this.application))) {
            // Applied from the stored state with persist false and silent true, so startup neither
            // writes this setting nor broadcasts.
            this.controller.applyFeature(FeatureType.BROWSING_PROTECTION.ordinal(), FeatureType.BROWSING_PROTECTION.isEnabled(this.application), false, true);
        }
        // Finder takes precedence: anti-theft is considered only when Finder is unavailable, so at
        // most one of the two is applied.
        if ((this.application.getResources().getBoolean(FeatureType.FINDER.primaryResId) && FeatureType.FINDER.isSupported(this.application)) || (this.application.getResources().getBoolean(FeatureType.FINDER.secondaryResId) && FeatureType.FINDER.isSupported(this.application))) {
            featureType = FeatureType.FINDER;
        } else {
            if ((this.application.getResources().getBoolean(FeatureType.ANTI_THEFT.primaryResId) && FeatureType.ANTI_THEFT.isSupported(this.application)) || (this.application.getResources().getBoolean(FeatureType.ANTI_THEFT.secondaryResId) && FeatureType.ANTI_THEFT.isSupported(this.application))) {
                featureType = FeatureType.ANTI_THEFT;
            }
        }
        if (featureType != null) {
            AntiTheftManager.getInstance().enableAntiTheft();
            this.controller.applyFeature(featureType.ordinal(), featureType.isEnabled(this.application), licensed, true);
            // The remote anti-theft check runs only when licensed.
            if (licensed) {
                Intent intent = new Intent(this.application, RemoteATService.class);
                intent.setAction("com.telteno.ms.remote.at.CHECK");
                this.application.startService(intent);
            }
        }
        // The controller starts listening for status changes only after the earlier features are
        // applied; reset removes it again.
        UpdateStatusMonitor.getInstance().addListener(this.controller);
        // Paired with reset, which marks the network idle.
        NetworkState.getInstance().markBusy();
        if ((this.application.getResources().getBoolean(FeatureType.CALL_BLOCKER.primaryResId) && FeatureType.CALL_BLOCKER.isSupported(this.application)) || (this.application.getResources().getBoolean(FeatureType.CALL_BLOCKER.secondaryResId) && FeatureType.CALL_BLOCKER.isSupported(this.application))) {
            // The SMS call-block filter is added only below API 19.
            if (PlatformUtils.getSdkVersion() < 19) {
                this.controller.getSmsHelper().addFilter(new SmsCallBlockFilter(this.application));
            }
            this.controller.applyFeature(FeatureType.CALL_BLOCKER.ordinal(), FeatureType.CALL_BLOCKER.isEnabled(this.application), licensed, true);
        }
        if ((this.application.getResources().getBoolean(FeatureType.PARENTAL_CONTROL.primaryResId) && FeatureType.PARENTAL_CONTROL.isSupported(this.application)) || (this.application.getResources().getBoolean(FeatureType.PARENTAL_CONTROL.secondaryResId) && FeatureType.PARENTAL_CONTROL.isSupported(this.application))) {
            this.controller.applyFeature(FeatureType.PARENTAL_CONTROL.ordinal(), FeatureType.PARENTAL_CONTROL.isEnabled(this.application), licensed, true);
        }
        // True only in the immediate-run case, because startProtection leaves the flag false
        // before starting a thread.
        if (this.controller.runImmediately) {
            AppUpdateManager updateManager = AppUpdateManager.getInstance();
            updateManager.apply(updateManager.getCurrent());
        }
        // When anti-virus is available, state 64 is published later by onScannerReady on the
        // controller passed to ScanJobController. Otherwise it is published here at once.
        if ((this.application.getResources().getBoolean(FeatureType.ANTI_VIRUS.primaryResId) && FeatureType.ANTI_VIRUS.isSupported(this.application)) || (this.application.getResources().getBoolean(FeatureType.ANTI_VIRUS.secondaryResId) && FeatureType.ANTI_VIRUS.isSupported(this.application))) {
            new ScanJobController(this.controller, this.application).startScanService();
        } else {
            this.controller.notifyState(64);
        }
        this.controller.getSmsHelper().addFilter(new SmsActivationHandler());
        ProductManager.getInstance().getController().start();
        CosmosManager.getInstance();
    }
}
