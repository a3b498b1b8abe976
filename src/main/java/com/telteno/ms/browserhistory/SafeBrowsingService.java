package com.telteno.ms.browserhistory;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.ui.BrowsingWarningActivity;
import com.telteno.ms.ui.BrowsingWarningActivityAOSP;

import java.util.ArrayList;

import app.core.AndroidVersion;
import app.core.PackageHelper;

/**
 * Browsing History Service
 */
public class SafeBrowsingService extends Service {
    /**
     * Listens for package added, changed and removed. For a package: URI, the scheme-specific part
     * is the package name. Only supported browsers are passed on.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            String packageName = data.getSchemeSpecificPart();

            if (packageName != null && BrowserHistory.isSupportedBrowser(packageName)) {
                BrowserHistory.onChromePackageChanged(context, packageName);
            }
        }
    };
    private final ISafeBrowsingService.Stub binder = new ISafeBrowsingService.Stub() {
        @Override
        public final ArrayList getUrls() {
            return PackageHelper.getInstalledBrowsers(SafeBrowsingService.this);
        }

        @Override
        public final void registerCallback(ISafeBrowsingServiceCallback callback) {
            BrowserHistory.registerCallback(callback);
        }

        @Override
        public final void unregisterCallback(ISafeBrowsingServiceCallback callback) {
            BrowserHistory.unregisterCallback(callback);
        }
    };
    private boolean legacyStarted = false;
    private boolean receiverRegistered = false;

    public SafeBrowsingService() {
        super();
    }

    /**
     * A null action, which is what a sticky restart delivers, is treated as configure with the
     * stored "enabled" value.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        boolean enabled;
        boolean storedEnabled;
        SharedPreferences prefs = getSharedPreferences("SafeBrowsingServicePreferences", Context.MODE_PRIVATE);
        // the stored "enabled" state
        enabled = storedEnabled = prefs.getBoolean("s0", false);

        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }

        if (action == null || action.equals("com.telteno.ms.browserhistory.action.CONFIGURE")) {
            // on configure, read "enabled" from the intent
            if (action != null) {
                // take the value for key "settings.is.enabled" from the intent extra, defaulting to the stored value
                enabled = intent.getBooleanExtra("settings.is.enabled", enabled);
            }
            if (enabled) {
                // if android os is old initialize BrowserHistory(enable it)
                if (AndroidVersion.getSdkVersion() < Build.VERSION_CODES.M) {
                    if (AndroidVersion.getSdkVersion() < Build.VERSION_CODES.M && !legacyStarted) {
                        legacyStarted = true;
                        BrowserHistory.initialize(this);
                    }
                    BrowserHistory.enable();
                    // register package receiver
                    if (!receiverRegistered) {
                        IntentFilter packageFilter = new IntentFilter();
                        packageFilter.addDataScheme("package");
                        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
                        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                        registerReceiver(packageReceiver, packageFilter);
                        receiverRegistered = true;
                    }
                } else {
                    // if android os version is modern show warning
                    SharedPreferences sp = getSharedPreferences("SafeBrowsingServicePreferences", Context.MODE_PRIVATE);
                    // s1 is the show-warning flag, s3 the popup mode and s2 the count of warnings
                    // shown.
                    boolean showWarning = sp.getBoolean("s1", false);
                    int popupMode = sp.getInt("s3", 2);
                    if (showWarning) {
                        // Mode 2 is the default when s3 has never been set.
                        if (popupMode == 2) {
                            BrowsingWarningActivity.redirectToMainIfNeeded(this);
                        } else {
                            Intent popupIntent = new Intent(this, BrowsingWarningActivityAOSP.class);
                            popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            popupIntent.putExtra("extra_show_degrade", true);
                            startActivity(popupIntent);
                        }
                        int popupDisplayCount = sp.getInt("s2", 0) + 1;
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putInt("s2", popupDisplayCount);
                        ed.apply();
                    }
                    // On API 23 and above, the flag is cleared after every configure and enabled
                    // is forced false, so s0 is stored as false and the service stops.
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putBoolean("s1", false);
                    ed.apply();
                    enabled = false;
                    stopSelf();
                }
            } else {
                legacyStarted = false;
                if (receiverRegistered) {
                    unregisterReceiver(packageReceiver);
                    receiverRegistered = false;
                }
                BrowserHistory.disable();
                stopSelf();
            }

            // Writes only when the value changed.
            if (enabled != storedEnabled) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean("s0", enabled);
                ed.apply();
            }
        } else {
            if (action.equals("com.telteno.ms.browserhistory.action.CHECK_STATE")) {
                // Reports 1 only when the legacy path was started and BrowserHistory is running.
                final boolean s = legacyStarted && BrowserHistory.isRunning();
                BrowserHistory.sendStateBroadcast(this, s ? 1 : 0);
            } else {
                // Other actions start the legacy path on demand below API 23.
                if (AndroidVersion.getSdkVersion() < Build.VERSION_CODES.M && !legacyStarted) {
                    legacyStarted = true;
                    BrowserHistory.initialize(this);
                }
                if (action.equals("com.telteno.ms.browserhistory.action.RESET")) {
                    BrowserHistory.reset();
                } else {
                    if (action.equals("com.telteno.ms.browserhistory.action.CLEAR_HISTORY")) {
                        BrowserHistory.clearHistory();
                    }
                }
            }
        }
        // START_STICKY lets the system restart the service with a null intent, which re-applies
        // the stored state through the null-action branch.
        return enabled ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public synchronized void onDestroy() {
        legacyStarted = false;
        if (receiverRegistered) {
            unregisterReceiver(packageReceiver);
            receiverRegistered = false;
        }
        BrowserHistory.disable();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Arms the warning only while it has never been shown (s2 <= 0). It sets s1 and sets s3 to 1,
     * so the next configure on API 23 and above opens the AOSP warning activity.
     */
    public static void requestWarning() {

        SharedPreferences sp = MobileSecurityApplication.getInstance().getSharedPreferences("SafeBrowsingServicePreferences", Context.MODE_PRIVATE);
        int popupDisplayCount = sp.getInt("s2", 0);

        if (popupDisplayCount <= 0) {
            boolean showPopWindow = true;
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean("s1", showPopWindow);
            ed.apply();

            ed = sp.edit();
            ed.putInt("s3", 1);
            ed.apply();
        }
    }
}
