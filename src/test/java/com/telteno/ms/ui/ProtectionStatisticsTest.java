package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.telteno.ms.settings.ActivatedSubscriber;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.SafeBrowserTracker;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.pagenavigation.IPageNavigator;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.core.DialogFragmentBase;

/**
 * The protection statistics screen: web events recorded by the local tracker show up as totals,
 * and the close button closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectionStatisticsTest {

	@Test(timeout = 60000)
	public void recordedWebEventsShowAsTotalsOnTheStatisticsPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationSettings.getInstance().setBrowsingProtectionEnabled(true);
		// Three URL checks by the reputation client, one block page shown by the browser.
		for (int i = 0; i < 3; i++) {
			TrackingHelper.getInstance().dispatchEvent(32, "http://example.test/" + i);
		}
		Robolectric.buildService(SafeBrowserTracker.class,
				new Intent("com.telteno.ms.tracking.TRACK_BLOCK_PAGE_SHOWN").putExtra("block.type", "malicious"))
				.create().startCommand(0, 1);

		// The statistics page asked for from the main screen (as its navigation and notifications do).
		ActivatedSubscriber.store(new Hashtable<String, String>());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
				.putExtra("pagetype", IPageNavigator.PageType.STATISTICS.ordinal())).setup();
		Intent started;
		do {
			started = shadowOf(app).getNextStartedActivity();
		} while (!ProtectionStatisticsActivity.class.getName().equals(started.getComponent().getClassName()));
		main.pause();
		ProtectionStatisticsActivity activity = Robolectric.buildActivity(ProtectionStatisticsActivity.class, started).setup().get();
		String expected = activity.getString(R.string.STATISTICS_WEB_CHECKED, 3);
		TextView checked = null;
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			checked = (TextView) ((DialogFragmentBase) activity.getDialogFragmentManager()
					.findFragmentByTag("protection_statistic_dialog")).getDialog().findViewById(R.id.urls_checked_text);
			if (expected.contentEquals(checked.getText())) {
				break;
			}
			Thread.sleep(20);
		}
		assertEquals(expected, checked.getText().toString());
		TextView blocked = (TextView) checked.getRootView().findViewById(R.id.urls_blocked_text);
		assertEquals(activity.getString(R.string.STATISTICS_WEB_BLOCKED, 1), blocked.getText().toString());

		checked.getRootView().findViewById(R.id.button_close).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
