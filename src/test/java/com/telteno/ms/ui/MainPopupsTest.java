package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telteno.ms.engine.RateAndReviewRequestManager;
import com.telteno.ms.telteno_pc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What the main screen pops up: in-app push messages, the rating request, and the companion-app page. */
@RunWith(RobolectricTestRunner.class)
public class MainPopupsTest extends ShellTestBase {

	@Test
	public void pushMessageShowsAPopup() throws Exception {
		activatedUser();
		show(MainActivity.class, intent(MainActivity.class));
		settle();
		Bundle push = new Bundle();
		push.putString("pns_message_type_id", "1");
		push.putString("pns_message_title", "News");
		push.putString("pns_message_body", "Something new");
		push.putString("pns_message_button_title", "Open");
		push.putString("pns_message_button_url", "https://www.example.com/");
		app.sendOrderedBroadcast(new Intent("98dfjkhf a97").putExtra("alhkd726  eq", push), null);
		settle();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("News", ((TextView) popup.findViewById(R.id.push_notification_title)).getText().toString());
		assertEquals("Something new", ((TextView) popup.findViewById(R.id.push_notification_body)).getText().toString());
	}

	@Test
	public void ratingRequestOpensTheStoreListing() throws Exception {
		activatedUser();
		for (int i = 0; i < 3; i++) {
			RateAndReviewRequestManager.registerBlockEvent();
		}
		MainActivity main = show(MainActivity.class, intent(MainActivity.class).putExtra("intent_app_started_by_user", true));
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		settle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		assertFalse(RateAndReviewRequestManager.shouldShowRequest());
	}

	@Test
	public void companionPageOffersTheDownload() throws Exception {
		activatedUser();
		MainActivity main = show(MainActivity.class, intent(MainActivity.class));
		settle();
		main.pageNavigator.showFragment(YounitedFragment.class);
		settle();
		assertTrue(main.pageNavigator.currentFragment instanceof YounitedFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.buttonDownload).getVisibility());
	}
}
