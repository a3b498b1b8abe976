package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.telteno.antitheft.receiver.OnKeyguardGoneReceiver;
import com.telteno.ms.engine.MobileSecurityApplication;

/**
 * Process-wide singleton. Scheduling a lock shortens the lock timeouts, posts the lock task and
 * enables the keyguard-gone receiver; cancelling disables that receiver.
 */
public final class InactivityLockManager {
	private final int delay = 20;
	private final int flag = 1;
	private final String inactivitySettingKey = "inactivity_time";
	private final String disabledValue = "0";
	private static InactivityLockManager instance = new InactivityLockManager();
	Long savedMaxTimeToLock;
	String savedTimeout;
	volatile boolean lockScheduled;
	final DeviceLockTask lockRunnable = new DeviceLockTask(this);
	private final DelayedLockRunnable delayedLockRunnable =
			new DelayedLockRunnable(this);
	final MobileSecurityApplication context = MobileSecurityApplication
			.getInstance();
	final Handler handler = new Handler(Looper.getMainLooper());

	public static InactivityLockManager getInstance() {
		return instance;
	}

	private InactivityLockManager() {
	}

	public final synchronized boolean isLockScheduled() {
		return this.lockScheduled;
	}

	public final synchronized void cancelLock() {
		this.lockScheduled = false;

		Context context = MobileSecurityApplication.getInstance();
		ComponentName receiverName = new ComponentName(context,
				OnKeyguardGoneReceiver.class);
		PackageManager pManager = context.getPackageManager();
		int state = pManager.getComponentEnabledSetting(receiverName);

		// 2 is COMPONENT_ENABLED_STATE_DISABLED and flag 1 is DONT_KILL_APP. The setting is
		// written only when it differs.
		if (state != 2) {
			pManager
					.setComponentEnabledSetting(receiverName, 2, 1);
		}
	}

	public final void scheduleLock() {
		synchronized (this) {
			savedMaxTimeToLock = null;
			savedTimeout = null;

			if (!lockScheduled) {
				DeviceAdminManager licenseManager = DeviceAdminManager.getInstance();
				// Without an active device admin, nothing is changed.
				if (!licenseManager.isAdminActive()) {
					return;
				}
				try {
					long lTimeToLock = licenseManager.policyManager
							.getMaximumTimeToLock(licenseManager.adminComponent);

					// The old limit goes into savedMaxTimeToLock unless it is 0 (no limit) or
					// already 1; the limit is then set to 1 ms.
					if (lTimeToLock != 1 && lTimeToLock != 0) {
						savedMaxTimeToLock = Long
								.valueOf(lTimeToLock);

						licenseManager.policyManager
								.setMaximumTimeToLock(
										licenseManager.adminComponent, 1L);
					}

				} catch (SecurityException e) {
				}

				AntiTheftManager antitheftManager = AntiTheftManager
						.getInstance();
				savedTimeout = null;
				try {
					savedTimeout = Settings.System.getString(
							antitheftManager.resolver, inactivitySettingKey);

					// "0" counts as already disabled and is not saved. Any other value is saved
					// and replaced by "0"; any failure leaves nothing saved.
					if ((savedTimeout != null)
							&& (savedTimeout.equals(disabledValue))) {
						savedTimeout = null;
					}
					if (savedTimeout != null) {
						Settings.System.putString(
								antitheftManager.resolver, inactivitySettingKey,
								disabledValue);
					}
				} catch (Exception e) {
					savedTimeout = null;
				}
				// Removing the task first keeps at most one lock task queued.
				handler.removeCallbacks(lockRunnable);
				handler.post(lockRunnable);

				Context context = MobileSecurityApplication
						.getInstance();

				ComponentName receiverName = new ComponentName(
						context, OnKeyguardGoneReceiver.class);

				PackageManager pManager = context
						.getPackageManager();

				int state = pManager
						.getComponentEnabledSetting(receiverName);
				// 1 is COMPONENT_ENABLED_STATE_ENABLED.
				if (state != 1)
				{
					pManager.setComponentEnabledSetting(receiverName,
							1, 1);
				}
			}
		}
	}
	/**
	 * Called once the saved inactivity timeout has been written back: it is forgotten, so that it
	 * is not restored twice.
	 */
	static void restoreInactivitySetting(InactivityLockManager owner) {
		owner.savedTimeout = null;
	}

	/**
	 * Each call queues the delayed task again, 4 seconds later.
	 */
	public final synchronized void scheduleDelayedLock() {
		this.handler.postDelayed(this.delayedLockRunnable, 4000L);
	}
}
