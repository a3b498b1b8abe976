package com.telteno.ms.tracking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Install attribution: the store's referrer broadcast is kept for the licence screen's campaign
 * lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralReceiverTest {

	@Test
	public void installReferrerIsKept() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=store&utm_term=spring"));
		ShadowLooper.idleMainLooper();

		assertEquals("utm_source=store&utm_term=spring", TrackingHelper.getInstance().store.getString("k1", null));
	}
}
