package app.core;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telteno.antitheft.receiver.OnKeyguardGoneReceiver;
import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The remote-lock policy: anti-theft protection is in force while it is enabled and the device
 * administrator is active. Listeners hear when that changes. It also starts remote locks.
 */
public final class RemoteLockController {

    public interface StateListener {
        void onStateChanged(boolean enabled);
    }

    private final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<StateListener>();
    private final MobileSecurityApplication app;
    private boolean enabled = true;
    private boolean lastActive;

    public RemoteLockController() {
        app = MobileSecurityApplication.getInstance();
        lastActive = isActive();
    }

    public void addStateListener(StateListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    /** Hooks the anti-theft manager up to the policy's state changes. */
    public void attach(AntiTheftManager manager) {
        addStateListener(manager);
    }

    /**
     * Switches the unlock receiver that a remote lock uses; it is switched off while no lock is
     * scheduled.
     */
    public void setComponentsEnabled(boolean enable) {
        if (enable == false && InactivityLockManager.getInstance().isLockScheduled()) {
            return;
        }
        ComponentName receiver = new ComponentName(app, OnKeyguardGoneReceiver.class);
        PackageManager pm = app.getPackageManager();
        int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        if (pm.getComponentEnabledSetting(receiver) != state) {
            pm.setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
        }
    }

    /** Turns the policy on or off and tells the listeners when protection changes with it. */
    public void setEnabled(boolean enable) {
        synchronized (this) {
            enabled = enable;
        }
        checkState();
    }

    /** Protection is in force: the policy is on and the device administrator is active. */
    public synchronized boolean isActive() {
        return enabled && DeviceAdminManager.getInstance().isAdminActive();
    }

    /** A remote lock is scheduled or in force. */
    public boolean isLocked() {
        return InactivityLockManager.getInstance().isLockScheduled();
    }

    /**
     * The default policy: the device has its own secure screen lock, so a remote lock needs no
     * lock code of ours.
     */
    public boolean isDefault() {
        return DeviceAdminManager.getInstance().isScreenLockSet();
    }

    /** Re-reads the state and tells the listeners when it changed. */
    public void checkState() {
        boolean active = isActive();
        boolean changed;
        synchronized (this) {
            changed = active != lastActive;
            lastActive = active;
        }
        if (changed) {
            for (StateListener l : listeners) {
                l.onStateChanged(active);
            }
        }
    }

    public void lock(String replyTo, String adminId, String lockKey) {
        RemoteATIntents.start(app, "LOCK", replyTo, adminId, null, lockKey);
    }

    /** Opens the system screen for choosing a screen lock; false when there is none. */
    public static boolean openScreenLockSettings(Context context) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
