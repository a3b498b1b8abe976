/*
 * Waits until the device lock timeout is immediate, then locks the device through the admin
 * manager and announces this with a local broadcast. After that it restores the inactivity setting
 * and the maximum lock time that the owner saved. It runs under the owner's monitor and reposts
 * itself through the owner's handler every 20 ms until the lock condition holds.
 */
package app.core;

import android.content.Intent;
import android.provider.Settings;

final class DeviceLockTask implements Runnable {
    private InactivityLockManager owner;

    DeviceLockTask(InactivityLockManager owner) {
        this.owner = owner;
    }

    public final void run() {
        synchronized (owner) {
            AntiTheftManager antiTheftManager = AntiTheftManager.getInstance();
            DeviceAdminManager licenseManager = DeviceAdminManager.getInstance();
            String inactivityTimeoutSetting;

            try {
                inactivityTimeoutSetting = Settings.System.getString(antiTheftManager.resolver, "inactivity_time");
                // Locking goes ahead when the maximum time to lock is 0, or when it is 1 and the
                // inactivity setting is absent or "0"; a maximum of 5000, for example, reposts the
                // task. If the settings cannot be read, locking also goes ahead.
                if (((licenseManager.policyManager.getMaximumTimeToLock(licenseManager.adminComponent) != 1) ||
                        ((inactivityTimeoutSetting != null) && !inactivityTimeoutSetting.equals("0"))) &&
                        (licenseManager.policyManager.getMaximumTimeToLock(licenseManager.adminComponent) != 0)) {
                    // lock timeout is not immediate yet, run this task again in 20 ms
                    owner.handler.postDelayed(owner.lockRunnable, 20);
		            return;
                }
            } catch (SecurityException e) {
                // couldn't read the lock settings, go on with locking
            }
            
            try {
	            // A SecurityException here skips the broadcast, but the restore steps below still
	            // run.
	            owner.lockScheduled = licenseManager.lockDevice();

	            LocalBroadcastHelper.getInstance(owner.context).sendBroadcast(new Intent("telteno.CustomBroadcastIntent.device_locking_complete"));
            } catch (SecurityException e) {
            }

            // An empty saved timeout counts as none, so nothing is written back.
            if ((owner.savedTimeout != null) && (owner.savedTimeout.length() > 0)) {
                try {
                    String timeoutToRestore = owner.savedTimeout;
                    Settings.System.putString(antiTheftManager.resolver, "inactivity_time", timeoutToRestore);
                } catch (Exception unused) {
                }

	            InactivityLockManager.restoreInactivitySetting(owner);
            }

            // A null saved value means no maximum time to lock was saved, so the policy is left as
            // it is.
            if (owner.savedMaxTimeToLock != null) {
                try {
                    long maxTimeToLockToRestore = owner.savedMaxTimeToLock.longValue();
                    licenseManager.policyManager.setMaximumTimeToLock(licenseManager.adminComponent, maxTimeToLockToRestore);
                } catch (SecurityException unused) {
                }
             }
        }
    }
}
