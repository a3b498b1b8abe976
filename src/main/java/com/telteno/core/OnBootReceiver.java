/*
 * On boot, resets the safe-browsing state, enables the keyguard receiver component when anti-theft
 * is shown on boot and active, and shows notification -5 when anti-virus is active and the
 * settings record an infection. The two parts are independent, and both can run on the same boot.
 */
package com.telteno.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telteno.antitheft.receiver.OnKeyguardGoneReceiver;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;

import app.core.FeatureSettings;
import app.core.NotificationHelper;
import app.core.FeatureType;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The returned instance is discarded. The call only comes before the static reset.
        FeatureSettings.getInstance();
        FeatureSettings.resetSafeBrowsing();

        boolean showAntiTheftOnBootEnabled = false;

        FeatureType protectionFeature = FeatureType.ANTI_THEFT;
        // Either the primary or the secondary boolean resource is enough, as long as the feature
        // is also allowed. The second check is skipped once the first is true.
        showAntiTheftOnBootEnabled |= context.getResources().getBoolean(protectionFeature.primaryResId) &&
                protectionFeature.isAllowed(context);
        showAntiTheftOnBootEnabled = showAntiTheftOnBootEnabled ||
                (context.getResources().getBoolean(protectionFeature.secondaryResId) &&
                        protectionFeature.isAllowed(context));

        if (showAntiTheftOnBootEnabled && FeatureType.ANTI_THEFT.isActive(context)) {
            // Enable the keyguard receiver if it is not enabled yet
            MobileSecurityApplication mMobileSecurityApplication = MobileSecurityApplication.getInstance();
            ComponentName onKeyguardGoneReceiver =
                    new ComponentName(mMobileSecurityApplication, OnKeyguardGoneReceiver.class);
            PackageManager pm = mMobileSecurityApplication.getPackageManager();
            // The setting is written only when it is not already enabled. DONT_KILL_APP keeps the
            // running process alive across the change.
            if (pm.getComponentEnabledSetting(onKeyguardGoneReceiver) !=
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                pm.setComponentEnabledSetting(onKeyguardGoneReceiver,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }

        if (FeatureType.ANTI_VIRUS.isActive(context) &&
                ApplicationSettings.getInstance().isInfected()) {
            NotificationHelper notify = new NotificationHelper(context);
            notify.showNotification(-5);
        }
    }
}
