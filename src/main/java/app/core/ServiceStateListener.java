package app.core;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

/**
 * Waits for mobile service after an alert SMS failed for lack of it, then sends the alert again.
 */
final class ServiceStateListener extends PhoneStateListener {
    private final SimChangedAlertService service;

    ServiceStateListener(SimChangedAlertService service) {
        this.service = service;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        if (serviceState.getState() != ServiceState.STATE_IN_SERVICE) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(this, PhoneStateListener.LISTEN_NONE);
        }
        SimChangedAlertService.clearPhoneListening(service);
        service.handler.sendEmptyMessage(5103);
    }
}
