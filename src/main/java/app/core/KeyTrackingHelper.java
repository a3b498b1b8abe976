/*
 * Starts tracking on a key event by calling KeyEvent.startTracking directly.
 */
package app.core;

import android.view.KeyEvent;

class KeyTrackingHelper {
	public static void startTracking(KeyEvent event) {
		event.startTracking();
	}
}
