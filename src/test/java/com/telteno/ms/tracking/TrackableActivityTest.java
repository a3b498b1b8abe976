package com.telteno.ms.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.telteno.ms.settings.ActivatedSubscriber;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.MainActivity;
import com.telteno.ms.ui.SplashScreenActivity;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.core.UpdateStatusMonitor;

/**
 * The app's screens: each carries the product banner in its action bar, and leaves for the splash
 * screen when the licence it runs under is withdrawn.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackableActivityTest {

	@Test(timeout = 60000)
	public void screenShowsBannerAndLeavesWhenLicenceIsWithdrawn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivatedSubscriber.store(new Hashtable<String, String>());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertNotNull(main.getActionBar().getCustomView().findViewById(R.id.bannerBackgroundImage));
		assertFalse(main.isFinishing());
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens the main screen opened on its own
		}

		// The update server withdraws the licence: the service state becomes undefined.
		Hashtable<String, String> info = new Hashtable<>();
		info.put("avupdate_product_license_information_servicestate", "5");
		FsmsUpdateInformation.getInstance(app).storeInfoXml(info);
		UpdateStatusMonitor.getInstance().handler.sendEmptyMessage(101);
		ShadowLooper.idleMainLooper();

		assertTrue(main.isFinishing());
		assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
	}
}
