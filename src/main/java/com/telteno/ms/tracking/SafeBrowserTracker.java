/*
 * Turns the intents built by BrowserTrackingHelper into TrackingHelper events and copies their
 * extras into the event data in a fixed order. The safe-browser action becomes event 10, the block
 * page 11, the toast 40 and the push tap 44.
 */
package com.telteno.ms.tracking;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telteno.ms.push.PushNotificationMessage;

/**
 * Service that forwards web-filter and push notification tracking events to TrackingHelper.
 */
public class SafeBrowserTracker extends Service {

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A null intent, a null action or an unrecognized action dispatches nothing.
		String action = (intent != null ? intent.getAction() : null);
		if (action != null) {
			if (action.equals("com.telteno.ms.tracking.TRACK_SAFE_BROWSER")) {
				String reason = intent.getStringExtra("reason");
				TrackingHelper.getInstance().dispatchEvent(10, reason);
			} else if (action.equals("com.telteno.ms.tracking.TRACK_BLOCK_PAGE_SHOWN")) {
				String blockType = intent.getStringExtra("block.type");
				String kindOfBrowser = intent.getStringExtra("blocked.browser");
				TrackingHelper.getInstance().dispatchEvent(11, blockType, kindOfBrowser);
			} else if (action.equals("com.telteno.ms.tracking.TRACK_TOAST_SHOWN")) {
				String toastType = intent.getStringExtra("toast.type");
				String kindOfBrowser = intent.getStringExtra("blocked.browser");
				TrackingHelper.getInstance().dispatchEvent(40, toastType, kindOfBrowser);
			} else if (action.equals("com.telteno.ms.tracking.TRACK_PUSH_NOTIFICATION_TAPPED")) {
				PushNotificationMessage msg = (PushNotificationMessage) intent.getExtra("push.message");

                // The argument order matches DataPipelineTracker, which reads the type from
                // data[0] and the URL from data[1].
                if (msg != null) {
                    TrackingHelper.getInstance().dispatchEvent(44,
                            msg.type, msg.url);
                }
            }
		}
		// START_NOT_STICKY keeps the system from restarting the service with a null intent after
		// it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}
}
