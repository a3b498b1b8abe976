package com.telteno.ms.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.settings.LanguageSetter;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.updater.UpdaterManagerClient;
import com.telteno.stubs.LicenceServer;
import com.telteno.stubs.UpdateServerStandIn;

import app.core.AppDialogEvent;
import app.core.EventListener;
import app.core.UpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Automatic activation against the licence server, which refuses every request. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
	private Application app;
	private UpdateServerStandIn server;

	@Before
	public void newUser() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// provisioning wipes the stores and allows an unattended activation
		app.sendBroadcast(new Intent().setClass(app, LanguageSetter.class).putExtra("automatic_activation", true));
		shadowOf(Looper.getMainLooper()).idle();
		server = LicenceServer.pointAppAtIt();
	}

	@After
	public void endProvisioning() {
		app.sendBroadcast(new Intent().setClass(app, LanguageSetter.class).putExtra("automatic_activation", false));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test(timeout = 60000)
	public void refusedActivationLeavesTheLicenceUnactivated() throws Exception {
		int requests = server.getRequestCount();
		app.sendBroadcast(new Intent().setClass(app, ActivationReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ActivationService.class.getName(), start.getComponent().getClassName());
		ServiceController<ActivationService> service = Robolectric.buildService(ActivationService.class, start).create().startCommand(0, 1);
		while (!shadowOf(service.get()).isStoppedBySelf()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(server.getRequestCount() > requests);
		assertEquals(ServiceState.Undefined, FsmsUpdateInformation.getInstance(app).getServiceState());
		assertFalse(ApplicationSettings.getInstance().isLicenseAccepted());
	}

	@Test(timeout = 60000)
	public void updateClientReportsTheServersRefusal() throws Exception {
		final int[] result = {0};
		EventListener listener = new EventListener() {
			public void onEvent(int code, UpdateInfo info) { result[0] = code; }
			public void onError(int code) { }
			public void onMessage(AppDialogEvent event) { }
			public void onProgress(int progress) { }
			public void onStateChanged(int state) { }
		};
		UpdaterManagerClient.getInstance().addListener(listener);
		try {
			UpdaterManagerClient.postEvent("ABCD1234EFGH5678IJKL9012MNOP", true);
			while (result[0] == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} finally {
			UpdaterManagerClient.getInstance().removeListener(listener);
		}
		// HTTP 403
		assertEquals(-22, result[0]);
		assertEquals(ServiceState.Undefined, FsmsUpdateInformation.getInstance(app).getServiceState());
	}
}
