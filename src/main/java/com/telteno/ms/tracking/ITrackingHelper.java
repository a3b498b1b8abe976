package com.telteno.ms.tracking;

/**
 * The definition of a tracker which can collect and dispatch analytics data.
 *
 */
public interface ITrackingHelper {

	/**
	 * Triggers a tracking event.
	 * @param eventId - id of the event
	 * @param data - parameter(s), if needed for an event. If there aren't params, leave it empty.
	 */
	public void dispatchEvent(int eventId, Object... data);

	/**
	 * Enables or disables the data tracking.
	 *
	 * @param isEnabled - true if the tracker may collect and send data
	 */
	public void setEnabled(boolean isEnabled);
}
