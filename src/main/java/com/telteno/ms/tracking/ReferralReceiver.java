/*
 * Forwards each install-referrer broadcast intent to TrackingHelper as event 26, which reads its
 * "referrer" extra.
 */
package com.telteno.ms.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The custom receiver for handling install attribution.
 */

public class ReferralReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		TrackingHelper.getInstance().dispatchEvent(26, intent);
	}
}
