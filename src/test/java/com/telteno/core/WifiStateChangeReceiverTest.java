package com.telteno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.telteno.ms.settings.FsmsNotification;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.UnknownWifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.DialogFragmentBase;

/** The warning about a newly saved, unknown Wi-Fi network, with the offer of the VPN app. */
@RunWith(RobolectricTestRunner.class)
public class WifiStateChangeReceiverTest {

    @Test
    public void newWifiNetworkWarnsAndLeadsToTheVpnApp() {
        Application app = RuntimeEnvironment.getApplication();
        FsmsNotification.SHOW_APP_NOTIFICATIONS.setEnabled(true);
        FsmsNotification.SHOW_WIFI_WARN_NOTIFICATION.setEnabled(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration cafe = new WifiConfiguration();
        cafe.SSID = "\"Cafe\"";
        wifi.addNetwork(cafe);

        app.sendBroadcast(new Intent("android.net.wifi.CONFIGURED_NETWORKS_CHANGE"));
        ShadowLooper.idleMainLooper();
        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals(UnknownWifiActivity.class.getName(), warning.getComponent().getClassName());

        UnknownWifiActivity activity = Robolectric.buildActivity(UnknownWifiActivity.class, warning).setup().get();
        ShadowLooper.idleMainLooper();
        DialogFragmentBase dialog = (DialogFragmentBase) activity.getSupportFragmentManager().findFragmentByTag("wifi.dialog");
        dialog.getDialog().findViewById(R.id.buttonOK).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains(activity.getString(R.string.FREEDOME_PACKAGE_NAME)));
        assertTrue(activity.isFinishing());
    }
}
