package com.telteno.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.ms.settings.ApplicationSettings;

import app.core.ClockOffset;
import app.core.NetworkState;
import app.core.NtpSyncService;
import app.core.UpdateService;

/**
 * Listens to network state change, updates clock offset ASAP and potentially
 * does other things.
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast is ignored unless NetworkState reports busy.
        if (!NetworkState.getInstance().isBusy()) {
            return;
        }
        if (NetworkState.getAllowedNetwork(context, 105) == 1) {
            // Update clock offset at the start of any network activity
            ClockOffset.getInstance();
            // NTP time is requested only when ClockOffset is not enabled.
            if (!ClockOffset.isEnabled(context)) {
                NtpSyncService.sendAction(context, "get_ntp_time");
            }
            int updateFlags = ApplicationSettings.getInstance().getPendingUpdate();
            // Zero means no pending update. Nonzero flags are passed on unchanged.
            if (updateFlags != 0) {
                UpdateService.startUpdate(updateFlags);
            }
        }
    }
}
