package com.telteno.ms.updater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.settings.LanguageSetter;
import com.telteno.stubs.LicenceServer;

import java.util.Hashtable;

import app.core.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app binds the update service and learns how the update ended. */
@RunWith(RobolectricTestRunner.class)
public class ExtUpdateServiceTest {

	@Test(timeout = 60000)
	public void boundClientLearnsThatTheServerRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent().setClass(app, LanguageSetter.class).putExtra("msp", 1));
		shadowOf(Looper.getMainLooper()).idle();
		LicenceServer.pointAppAtIt();
		Hashtable<String, String> info = new Hashtable<>();
		info.put("avupdate_product_license_information_servicestate", "0");
		info.put("avupdate_product_subscriptionexpires", "01.01.2099");
		FsmsUpdateInformation.getInstance(app).storeInfoXml(info);

		final int[] status = {0};
		IExtUpdateCallback.Stub callback = new IExtUpdateCallback.Stub() {
			@Override
			public void updateComplete(int code) {
				status[0] = code;
			}

			@Override
			public IBinder asBinder() {
				return this;
			}
		};
		// the other app's call, as it crosses the binder
		IBinder service = Robolectric.buildService(ExtUpdateService.class).create().get().onBind(new Intent());
		Parcel call = Parcel.obtain();
		call.writeInterfaceToken("com.telteno.ms.updater.IExtUpdateManager");
		call.writeStrongBinder(callback);
		service.transact(IBinder.FIRST_CALL_TRANSACTION, call, null, IBinder.FLAG_ONEWAY);
		call.recycle();
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		while (status[0] == 0) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// HTTP 403
		assertEquals(-22, status[0]);
	}
}
