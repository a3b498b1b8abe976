package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.telteno.core.NetworkStateChangeReceiver;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.settings.LanguageSetter;
import com.telteno.ms.telteno_pc.R;
import com.telteno.stubs.LicenceServer;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The periodic update run against the licence server, which refuses every request. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private Application app;

	@Before
	public void newUser() throws Exception {
		app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent().setClass(app, LanguageSetter.class).putExtra("msp", 1));
		shadowOf(Looper.getMainLooper()).idle();
		LicenceServer.pointAppAtIt();
	}

	private ServiceController<UpdateService> startUpdate() {
		Intent start = new Intent(app, UpdateService.class).putExtra("com.telteno.updater.UpdaterService.SERVICE_TYPE", 1);
		return Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
	}

	@Test(timeout = 60000)
	public void refusedLicenceTurnsSecurityOffWithANotice() throws Exception {
		Hashtable<String, String> info = new Hashtable<>();
		info.put("avupdate_product_license_information_servicestate", "0");
		info.put("avupdate_product_subscriptionexpires", "01.01.2099");
		FsmsUpdateInformation.getInstance(app).storeInfoXml(info);
		NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		ServiceController<UpdateService> service = startUpdate();
		while (shadowOf(manager).getNotification(-43) == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		Notification notice = shadowOf(manager).getNotification(-43);
		assertEquals(app.getString(R.string.NO_LICENSE_SECURITY_TURNED_OFF, "Shieldo Suite"),
				notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void runWithoutALicenceStateWaitsForTheNetworkReceiver() {
		ServiceController<UpdateService> service = startUpdate();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(1, ApplicationSettings.getInstance().getPendingUpdate());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, NetworkStateChangeReceiver.class)));
	}
}
