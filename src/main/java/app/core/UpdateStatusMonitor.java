/*
 * A singleton, built when the class loads, that derives the service state and an ElapsedPeriod
 * from FsmsUpdateInformation and the current time. Message 101 on its main-looper handler makes
 * refreshStatus recompute both, cache them and notify the listeners once if either changed. When
 * nothing changed but the period is prenotify or short-expiration, ProtectionService is started on
 * every poll.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.engine.ProtectionService;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.settings.ServiceState;

import java.util.Date;
import java.util.LinkedList;

import junit.framework.Assert;

// Tracks the service state and its expiry category and notifies listeners when either changes.

public final class UpdateStatusMonitor implements Handler.Callback {

	public interface StatusListener {
		public void onStatusChanged(ServiceState newState, ElapsedPeriod newStatus);
	}

	public static final UpdateStatusMonitor getInstance() {
		return instance;
	}

	public final ServiceState getServiceState() {
		Date expirationDate = updateInfo.getExpirationDate();
		ServiceState serviceState = updateInfo.getServiceState();

		ClockOffset clockOffset = ClockOffset.getInstance();

		// ClockOffset's offsetMillis is taken as the current time unless it equals -1000L, in
		// which case TimeSync's now is used instead.
		Date currentDate = (clockOffset.offsetMillis != -1000L ? new Date(clockOffset.offsetMillis) : TimeSync.getInstance(application).now());

		// Only states other than Undefined and Free can turn into Expired. This happens only once
		// the current time is past the expiration date and ClockOffset.isEnabled returns true.
		if ((serviceState != ServiceState.Undefined) && (serviceState != ServiceState.Free) &&
				(currentDate.getTime() > expirationDate.getTime()) && ClockOffset.isEnabled(application))
			serviceState = ServiceState.Expired;

		return serviceState;
	}

	public final ElapsedPeriod getStatus() {
		ClockOffset clockOffset = ClockOffset.getInstance();

		ServiceState serviceState = updateInfo.getServiceState();
		Date expirationDate = updateInfo.getExpirationDate();
		int defaultRenewalTime = updateInfo.getPriority();
		int trialProtectionTime = updateInfo.getMaxDevices();

		// The default is category SIXTH, with the expiration date as startDate.
		ElapsedPeriod elapsedPeriod = new ElapsedPeriod(ElapsedPeriod.Category.SIXTH, expirationDate);

		if (serviceState == ServiceState.Undefined)
			elapsedPeriod.periodDays = 1;
		else if (serviceState == ServiceState.Free) {
			AppState.getInstance();
			Assert.assertFalse(false);

			elapsedPeriod.periodDays = ElapsedPeriod.Category.FREE_PERIOD_DAYS;
		} else {
			Date systemClock = (clockOffset.offsetMillis != -1000L ? new Date(clockOffset.offsetMillis) : TimeSync.getInstance(application).now());
			// true once the current time is after the expiration date.
			boolean clockSkewed = systemClock.after(elapsedPeriod.startDate);

			// Subscribed always takes this branch. Other states take it when they are not Expired
			// and are either not yet past expiry or ClockOffset is disabled.
			if ((serviceState == ServiceState.Subscribed) || (
					(serviceState != ServiceState.Expired) &&
							(!clockSkewed || !ClockOffset.isEnabled(application))
			)) {
				elapsedPeriod.periodDays = ElapsedPeriod.Category.GRACE_PERIOD_DAYS;

				AppState.getInstance();
				Date expiryDate = elapsedPeriod.startDate;
				boolean promotionMode = !"".isEmpty();

				if (promotionMode || (serviceState != ServiceState.Subscribed)) {
					// Remaining time is cut to whole days, so 2.9 days becomes 2. It is compared
					// first with getMaxDevices and then with getPriority. For example, 5 days with
					// values 3 and 7 gives PRENOTIFY.
					TimeSpan remainingTime = new TimeSpan(expiryDate.getTime() - systemClock.getTime());

					long daysRemaining = remainingTime.milliseconds / 86400000;

					if (daysRemaining <= trialProtectionTime)
						elapsedPeriod.periodDays = ElapsedPeriod.Category.SHORT_EXPIRATION_PERIOD_DAYS;
					else if (daysRemaining <= defaultRenewalTime)
						elapsedPeriod.periodDays = ElapsedPeriod.Category.PRENOTIFY_PERIOD_DAYS;
					else if (promotionMode && (serviceState == ServiceState.Trial))
						elapsedPeriod.periodDays = ElapsedPeriod.Category.PROMOTION_PERIOD_DAYS;
				}
			} else if (!clockSkewed && (serviceState != ServiceState.Expired))
				return elapsedPeriod;
			else
				elapsedPeriod.periodDays = ElapsedPeriod.Category.EXPIRED_PERIOD_DAYS;
		}

		return elapsedPeriod;
	}


	public final synchronized boolean addListener(StatusListener listener) {
		// Null and duplicate listeners are rejected with false.
		return ((listener != null) && !listeners.contains(listener) ? listeners.add(listener) : false);
	}

	public final synchronized boolean removeListener(StatusListener listener) {
		return (listener != null ? listeners.remove(listener) : false);
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 101:            // poll the service state
				refreshStatus();

				return true;

			default:
				return false;
		}
	}

	// Internal helpers.

	// Re-reads the state and notifies listeners if it changed.
	private void refreshStatus() {
		ServiceState newState = getServiceState();
		ElapsedPeriod newStatus = getStatus();
		application.getResources();

		boolean sendNotify = false;

		// State and period are tracked separately, and a change in either sends a single
		// notification carrying both.
		if (newState != serviceState) {
			serviceState = newState;
			sendNotify = true;
		}

		// Only periodDays is compared, so a change to the expiration date alone notifies nobody.
		if (newStatus.periodDays != lastStatus.periodDays) {
			lastStatus.periodDays = newStatus.periodDays;
			// lastStatus keeps its own copy of the date. It is updated in place and is the object
			// handed to listeners.
			lastStatus.startDate = (newStatus.startDate == null ? null : (Date) newStatus.startDate.clone());

			sendNotify = true;
		}

		if (sendNotify)
			notifyListeners(serviceState, lastStatus);

		if (!sendNotify && ((newStatus.periodDays == ElapsedPeriod.Category.PRENOTIFY_PERIOD_DAYS) || (
				(newStatus.periodDays == ElapsedPeriod.Category.SHORT_EXPIRATION_PERIOD_DAYS)))) {
			ProtectionService.start(application);
		}
	}

	/**
	 * The lock is shared with addListener and removeListener, so changes to the list from other
	 * threads wait until every listener has been called.
	 */
	private synchronized void notifyListeners(ServiceState newState, ElapsedPeriod newStatus) {
		for (StatusListener listener : listeners)
			if (listener != null)
				listener.onStatusChanged(newState, newStatus);
	}

	private UpdateStatusMonitor() {
		super();

		serviceState = ServiceState.Undefined;

		lastStatus = new ElapsedPeriod();
		updateInfo = null;

		application = MobileSecurityApplication.getInstance();
		updateInfo = FsmsUpdateInformation.getInstance(application);
		listeners = new LinkedList<StatusListener>();

		// The handler runs on the main looper with this monitor as its callback, so message 101 is
		// handled on the main thread.
		handler = new Handler(Looper.getMainLooper(), this);

		// No listener can be registered yet, so this first refresh only primes the cached state
		// and period, and may start ProtectionService.
		boolean refreshStatus = (updateInfo.getServiceState() != ServiceState.Undefined);

		if (refreshStatus)
			refreshStatus();
	}

	// Internal helpers and fields used by them.

	private final MobileSecurityApplication application;
	/**
	 * Posting message 101 to this handler triggers refreshStatus.
	 */
	public final Handler handler;

	private final LinkedList<StatusListener> listeners;

	private ServiceState serviceState;

	private final ElapsedPeriod lastStatus;
	public FsmsUpdateInformation updateInfo;

	/**
	 * Created eagerly, so MobileSecurityApplication and FsmsUpdateInformation must be available
	 * the first time this class is used.
	 */
	private static final UpdateStatusMonitor instance = new UpdateStatusMonitor();
}
