/*
 * Tracks how many Wi-Fi networks are configured. When that count grows while Wi-Fi warnings are
 * enabled, it opens the unknown Wi-Fi screen, unless an app with a given package prefix is
 * installed, in which case it logs tracking event 38 instead. The stored known-network count is
 * the baseline for the comparison. It is refreshed after each configured-networks change and
 * whenever Wi-Fi turns on.
 */
package com.telteno.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.telteno.ms.settings.FsmsNotification;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.UnknownWifiActivity;

import java.util.List;

import app.core.ProductManager;

public class WifiStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // While Wi-Fi warnings are disabled it returns before any work, so the stored baseline is
        // not refreshed either.
        if (!FsmsNotification.getEnabledNotifications().contains(FsmsNotification.SHOW_WIFI_WARN_NOTIFICATION)) {
            return;
        }

        if (intent == null) {
            return;
        }

        WifiManager mWifiManager = (WifiManager)
                ProductManager.getInstance().getAppState().context.getSystemService(Context.WIFI_SERVICE);

        List<WifiConfiguration> configs = mWifiManager != null ? mWifiManager.getConfiguredNetworks() : null;

        // A missing WifiManager or a null list counts as zero configured networks.
        int currentNetworkCount = (configs != null) ? configs.size() : 0;

        if ("android.net.wifi.CONFIGURED_NETWORKS_CHANGE".equals(intent.getAction())) {

            // Example: stored 3, now 4 means a network was added, so the warning path runs. Going
            // from 3 to 2 only updates the stored count.
            if (currentNetworkCount > ProductManager.getInstance().getWifiSettings().getKnownNetworkCount()) {
                if (FsmsNotification.getEnabledNotifications().contains(FsmsNotification.SHOW_APP_NOTIFICATIONS) &&
                        FsmsNotification.getEnabledNotifications().contains(FsmsNotification.SHOW_WIFI_WARN_NOTIFICATION)) {
                    PackageManager packageManager = context.getPackageManager();
                    // Installed apps are scanned for the package prefix, and the first match ends
                    // the scan.
                    List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager
                            .GET_META_DATA);
                    boolean isFreedomeInstalled = false;
                    for (ApplicationInfo applicationInfo : installedApplications) {
                        if (applicationInfo.packageName.startsWith("com.telteno.freedome.vpn.security.privacy.android")) {
                            isFreedomeInstalled = true;
                            String packageName = applicationInfo.packageName;
                            break;
                        }
                    }

                    if (!isFreedomeInstalled) {
                        Intent start = new Intent(context, UnknownWifiActivity.class);
                        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(start);
                    } else {
                        TrackingHelper.getInstance().trackEvent(
                                38,
                                "wifiwarning.action.freedomeinstalled");
                    }

                }
            }

            // The baseline is updated whether or not a warning was shown, so the same added
            // network is not reported on the next change.
            ProductManager.getInstance().getWifiSettings().setKnownNetworkCount(currentNetworkCount);

        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {

            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                // When Wi-Fi turns on, the count is reset to what is configured now, so those
                // networks are not treated as new later.
                ProductManager.getInstance().getWifiSettings().setKnownNetworkCount(currentNetworkCount);
            }
        }
    }
}
