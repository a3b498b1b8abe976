package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands SimChangedAlertService the result of its alert SMS and the airplane-mode changes, which
 * suspend and resume its retries.
 */
final class AlertReceiver extends BroadcastReceiver {
    private final SimChangedAlertService service;

    AlertReceiver(SimChangedAlertService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("sim_changed_alert_handler".equals(intent.getAction())) {
            SimChangedAlertService.handleSendResult(service, getResultCode());
        } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
            service.setSuspended(intent.getBooleanExtra("state", false));
        }
    }
}
