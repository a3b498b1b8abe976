/*
 * Copies the supplicant connection state into the anti-virus feature on each supplicant connection
 * change. A missing extra counts as disconnected.
 */
package com.telteno.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import app.core.FeatureSettings;

public class WifiConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)) {
            boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
            FeatureSettings.getInstance().antiVirusFeature.setConnected(connected);
        }
    }
}
