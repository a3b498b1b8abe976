package com.telteno.ms.tracking;

/**
 * The public tracking calls that the screens and services use. Every form ends in
 * {@link ITrackingHelper#dispatchEvent(int, Object...)} of the tracking hub.
 */
public interface TrackingServices {

	/**
	 * Sends an event with its parameters to all trackers.
	 */
	public void trackEvent(int eventId, Object... data);

	/**
	 * Same as {@link #trackEvent(int, Object...)}.
	 */
	public void track(int eventId, Object... data);

	/**
	 * Same as {@link #trackEvent(int, Object...)}.
	 */
	public void logEvent(int eventId, Object... data);

	/**
	 * Sends an event whose only parameter is the given source object (e.g. a view being shown).
	 */
	public void register(int eventId, Object source);
}
