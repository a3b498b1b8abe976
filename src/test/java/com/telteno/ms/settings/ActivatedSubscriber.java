package com.telteno.ms.settings;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.robolectric.RuntimeEnvironment;

/**
 * The stored state of a user who accepted the licence and activated a subscription, written
 * through the app's own stores as the activation writes it.
 */
public final class ActivatedSubscriber {

	private ActivatedSubscriber() {
	}

	/** Stores the licence information with the given extra info.xml values, and waits for the app's start. */
	public static void store(Hashtable<String, String> info) throws InterruptedException {
		info.put("avupdate_product_license_information_servicestate", Integer.toString(ServiceState.Subscribed.ordinal()));
		info.put("avupdate_product_subscriptionexpires",
				new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + 200L * 86400000L)));
		FsmsUpdateInformation.getInstance(RuntimeEnvironment.getApplication()).storeInfoXml(info);
		ApplicationSettings.getInstance().acceptLicense();
		MobileSecurityApplication app = (MobileSecurityApplication) RuntimeEnvironment.getApplication();
		for (int i = 0; i < 500 && !app.isInitStarted(); i++) {
			Thread.sleep(10);
		}
	}
}
