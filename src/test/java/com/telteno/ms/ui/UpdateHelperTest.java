package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import com.telteno.ms.telteno_pc.R;
import com.telteno.stubs.UpdateServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.AndroidVersion;

/** The update and activation helper against the local update server, which refuses every request. */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest extends ShellTestBase {

	/** One server for the run: the updater keeps the context, and so the address, that it first read. */
	private static UpdateServerStandIn server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new UpdateServerStandIn();
			server.start();
		}
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mmt_server_url", server.url()).commit();
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	@Test(timeout = 60000)
	public void refusedActivationEndsWithTheServersCode() throws Exception {
		UpdateHelperActivity helper = Robolectric.buildActivity(UpdateHelperActivity.class,
				intent(UpdateHelperActivity.class).putExtra("updatehelper.subscription_key", "ABCD-EFGH-IJKL")
						.putExtra("updatehelper.activation_type", 11)).setup().get();
		waitFor(helper::isFinishing);
		assertTrue(server.getRequestCount() > 0);
		assertTrue(helper.isFinishing());
		assertEquals(-22, shadowOf(helper).getResultCode());
	}

	@Test(timeout = 60000)
	public void refusedUpdateTellsTheSubscriptionWasRemoved() throws Exception {
		activatedUser();
		UpdateHelperActivity helper = Robolectric.buildActivity(UpdateHelperActivity.class).setup().get();
		waitFor(() -> shadowOf(helper).getResultCode() != 0);
		settle();
		assertEquals(-22, shadowOf(helper).getResultCode());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AndroidVersion.formatErrorMessage(null, -20, app), shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.ERROR), shadowOf(dialog).getTitle().toString());
	}
}
