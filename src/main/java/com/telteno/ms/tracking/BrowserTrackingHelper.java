package com.telteno.ms.tracking;

import android.content.Context;
import android.content.Intent;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.push.PushNotificationMessage;

/**
 * Helper class for tracking different kinds of analytics related to web-filter events.
 */
public final class BrowserTrackingHelper {
	/**
	 * Tracks a Safe Browser event.
	 * @param activity - Safe Browser activity
	 * @param reason - reason of the event
	 */
	public static void trackSafeBrowser(BrowserActivity activity, String reason) {
		// The event goes through SafeBrowserTracker as a started service, which turns the action
		// and extras back into TrackingHelper event 10.
		final Intent intent = new Intent(activity, SafeBrowserTracker.class);
		intent.setAction("com.telteno.ms.tracking.TRACK_SAFE_BROWSER");
		intent.putExtra("reason", reason);
		activity.startService(intent);
	}

	/**
	 * Tracks after Safe Browser Block Page was shown.
	 * @param context - Android context
	 * @param blockType - type of the block page
	 * @param kindOfBrowser - browser in which the page was blocked
	 */
	public static void trackBlockPageShown(Context context, String blockType, String kindOfBrowser) {
		final Intent intent = new Intent(context, SafeBrowserTracker.class);
		intent.setAction("com.telteno.ms.tracking.TRACK_BLOCK_PAGE_SHOWN");
		// These extra keys must match the ones SafeBrowserTracker reads, or the forwarded
		// parameters arrive as null.
		intent.putExtra("block.type", blockType);
		intent.putExtra("blocked.browser", kindOfBrowser);
		context.startService(intent);
	}

	/**
	 * Tracks after Safe Browser Toast was shown.
	 * @param context - Android context
	 * @param toastType - type of the toast
	 * @param browserType - browser in which the page was blocked
	 */
	public static void trackToastShown(Context context, String toastType, String browserType) {
		final Intent intent = new Intent(context, SafeBrowserTracker.class);
		intent.setAction("com.telteno.ms.tracking.TRACK_TOAST_SHOWN");
		intent.putExtra("toast.type", toastType);
		intent.putExtra("blocked.browser", browserType);
		context.startService(intent);
	}

    /**
     * Tracks a tap on a push notification. The message is carried whole, and SafeBrowserTracker
     * unpacks its type and url into event 44.
     */
    public static void trackPushNotificationTapped(BrowserActivity activity, PushNotificationMessage msg) {
        final Intent intent = new Intent(activity, SafeBrowserTracker.class);
        intent.setAction("com.telteno.ms.tracking.TRACK_PUSH_NOTIFICATION_TAPPED");
        intent.putExtra("push.message", msg);
        activity.startService(intent);
    }
}
