package com.telteno.ms.tracking;

import android.content.Intent;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettingsNotifier;
import com.telteno.ms.tracking.local.LocalTracker;

import java.util.LinkedList;

import app.core.AnalyticsClient;

/**
 * The main wrapper tracking class, which distributes events to all available trackers.
 *
 */

public class TrackingHelper implements ITrackingHelper, ApplicationSettingsNotifier.OnSettingsChangedListener, TrackingServices {
	/**
	 * Created lazily by getInstance and kept for the rest of the process.
	 */
	private static TrackingHelper instance = null;
	private LinkedList<ITrackingHelper> helpers = new LinkedList<>();

	public final AnalyticsClient store;

	public final LocalTracker localTracker;

    // Marker interface for trackable views
    public static interface ITrackableView {}

	/**
	 * Implements the singleton pattern. Creates the instance if it doesn't exists yet.
	 *
	 * @return class instance
	 */
	public synchronized static TrackingHelper getInstance() {
		if (instance == null) {
			instance = new TrackingHelper();
		}
		return instance;
	}

	/**
	 * Constructor. Initiates the trackers and applies the tracking setting.
	 */
	private TrackingHelper() {
		final MobileSecurityApplication application = MobileSecurityApplication.getInstance();
		store = new AnalyticsClient(MobileSecurityApplication.getDataEncryptor(), application, "22102015_001");

		if (TrackingHelper.isTrackingEnabled()) {
			// DataPipelineTracker is added only when isTrackingEnabled() holds. LocalTracker is
			// always added.
			helpers.add(new DataPipelineTracker(application));
		}

		localTracker = new LocalTracker(application);
		helpers.add(localTracker);

		// Applied once here so the trackers start with the stored setting. After that, the
		// listener keeps them in sync.
		onSettingChanged(ApplicationSettings.Key.TRACKING_ALLOWED);
		ApplicationSettingsNotifier.getInstance().addListener(this);
	}

	@Override
	public final void onSettingChanged(final ApplicationSettings.Key key) {
		if (key == ApplicationSettings.Key.TRACKING_ALLOWED) {
			for (ITrackingHelper helper: helpers) {
				// Every helper gets the same stored flag.
				helper.setEnabled(ApplicationSettings.getInstance().getBoolean(ApplicationSettings.Key.TRACKING_ALLOWED));
			}
		}
	}

	@Override
	public final void setEnabled(final boolean isEnabled) {
	}

	/**
	 * Forwards the event to all trackers. For an install referrer event the referrer is also stored
	 * as a parameter of the analytics client.
	 *
	 * @param event - id of the event
	 * @param data - parameters of the event, if any
	 */

	@Override
	public final void dispatchEvent(final int event, final Object... data) {
		if (event == 26) {
			// data[0] must be the referrer Intent. The referrer is stored under "k1" only when
			// present, and before any tracker sees the event.
			String referString = ((Intent) data[0]).getStringExtra("referrer");
			if (referString != null) {
				store.setParameter("k1", referString);
			}
		}

		// Trackers get the event in the order they were added. The list does not change after
		// construction.
		for (ITrackingHelper helper: helpers) {
			helper.dispatchEvent(event, data);
		}
	}

	@Override
	public final void trackEvent(final int event, final Object... data) {
		dispatchEvent(event, data);
	}

	@Override
	public final void track(final int event, final Object... data) {
		dispatchEvent(event, data);
	}

	@Override
	public final void logEvent(final int event, final Object... data) {
		dispatchEvent(event, data);
	}

	@Override
	public final void register(final int event, final Object source) {
		dispatchEvent(event, source);
	}

	public static boolean isTrackingEnabled() {
		return !"".isEmpty();
	}

	public static boolean isEnabled() {
		return isTrackingEnabled();
	}
}
