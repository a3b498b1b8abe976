/*
 * Sets up common properties, prepares the engine queue and starts a dedicated background thread
 * with a Handler, and parses install-referrer query strings into UTM fields. The enabled flag
 * starts false and changes only through setEnabled. parseUtmParams is static and needs no
 * instance.
 */
package com.telteno.ms.tracking;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.HashMap;
import java.util.Locale;

import app.core.EngineFacade;
import app.core.ScanTask;

public class OmnitureTracker implements ITrackingHelper {

	/**
	 * Common tracking properties.
	 */
	private HashMap properties = new HashMap();

	/**
	 *  Indicates whether tracking is enabled.
	 */
	private boolean enabled = false;

	private final TrackingHandler handler;

	/**
	 * Initializes the tracker.
	 */
	OmnitureTracker() {
		final MobileSecurityApplication application = MobileSecurityApplication.getInstance();

		properties.put("msclient.custocode", "EXAMPLETEL");
		properties.put("msclient.language", Locale.getDefault().getLanguage());

		EngineFacade.initialize(application);
		EngineFacade.release();
		EngineFacade.enqueue(ScanTask.MOBILE_PRIVACY_STATUS_UNKNOWN);

		// Start a background thread for tracking
		final HandlerThread handlerThread = new HandlerThread("Tracking thread");
		handlerThread.start();
		handler = new TrackingHandler(handlerThread.getLooper());

		enabled = false;
	}

	private final int[] trackedEvents = {6, 18, 23, 22, 26};

	private final int[] startupEvents = {22, 26};

	/**
	 * Dummy scheduler to ensure that TrackingHandler.handleMessage is only called sequentially.
	 */
	private final class TrackingHandler extends Handler {
		private OmnitureTracker tracker;

		public TrackingHandler(final Looper looper) {
			super(looper);

			this.tracker = OmnitureTracker.this;
		}

		@Override
		public final void handleMessage(final Message msg) {
		}
	}

	@Override
	public final void dispatchEvent(final int event, final Object... data) {
	}

	public static HashMap parseUtmParams(String referString) {
		HashMap referrer = new HashMap();
		// Null or empty input returns an empty map instead of failing.
		if (referString != null && referString.length() > 0) {
			String [] utmParams = referString.split("&");
			for (String utmPart : utmParams) {
				// Only parts with exactly one '=' are used: for "utm_source=a&utm_term&x=1=2" only
				// utm_source=a is kept, because "utm_term" splits into one piece and "x=1=2" into
				// three. "utm_source=" also splits into one piece, so an empty value is dropped.
				String[] utmPair = utmPart.split("=");
				String utmKey = utmPair.length == 2 ? utmPair[0] : null;

				if (utmKey == null)
					continue;

				// Only the five UTM keys are kept, and a repeated key keeps its last value.
				if ("utm_source".equals(utmKey)
				|| "utm_medium".equals(utmKey)
				|| "utm_term".equals(utmKey)
				|| "utm_content".equals(utmKey)
				|| "utm_campaign".equals(utmKey)) {
					referrer.put(utmKey, utmPair[1]);
				}
			}
		}
		return referrer;
	}

	@Override
	public final void setEnabled(final boolean isEnabled) {
		this.enabled = isEnabled;
	}
}
