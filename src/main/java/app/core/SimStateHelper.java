package app.core;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.engine.OnSimStateChangedReceiver;

/**
 * Starts and stops the remote alarm, and switches the watching of SIM-card changes on and off.
 */
public final class SimStateHelper {
    private final MobileSecurityApplication app;

    public SimStateHelper(MobileSecurityApplication app) {
        this.app = app;
    }

    /** Rings the alarm; option is its duration in seconds ("-1" for the default). */
    public void playAlarm(String replyTo, String adminId, String option, String extra) {
        RemoteATIntents.start(app, "ALARM", replyTo, adminId, option != null ? option : extra, null);
    }

    /**
     * Silences the ringing alarm. alarmReset tells that the alarm came with a remote reset; the
     * silencer screen then shows the reset notice when it closes.
     */
    public void setComponentsEnabled(boolean alarmReset) {
        RemoteATIntents.start(app, "ALARM_OFF", null, null, alarmReset ? "reset" : null, null);
    }

    /** Switches the SIM-state receiver on or off. */
    public void setEnabled(boolean enabled) {
        ComponentName receiver = new ComponentName(app, OnSimStateChangedReceiver.class);
        PackageManager pm = app.getPackageManager();
        int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        if (pm.getComponentEnabledSetting(receiver) != state) {
            pm.setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
        }
    }
}
