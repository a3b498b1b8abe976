package com.telteno.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.ms.settings.ActivatedSubscriber;
import com.telteno.ms.ui.MainActivity;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Push messages: a message from cloud messaging becomes a notification, unless the main screen is
 * in front, which then shows the message itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static void receivePush() {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("pns_message_type_id", "news")
				.putExtra("pns_message_title", "Spring offer")
				.putExtra("pns_message_body", "Renew now")
				.putExtra("pns_message_button_title", "Open")
				.putExtra("pns_message_button_url", "http://127.0.0.1/offer");
		Robolectric.buildService(GcmService.class, message).create().startCommand(0, 1);
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void pushInBackgroundIsShownAsNotification() {
		Application app = RuntimeEnvironment.getApplication();
		receivePush();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(-48);
		assertEquals("Spring offer", shadowOf(notification).getContentTitle().toString());
	}

	@Test(timeout = 60000)
	public void pushWhileMainScreenIsInFrontIsShownThere() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivatedSubscriber.store(new Hashtable<String, String>());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		receivePush();
		main.pause();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(manager).getNotification(-48));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && hasText(dialog.getWindow().getDecorView(), "Spring offer"));
	}

	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
