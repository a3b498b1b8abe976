package com.telteno.stubs;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.lang.reflect.Field;

import app.core.UpdateManager;

/**
 * The one licence-server stand-in of a test run, started on first use and left running.
 */
public final class LicenceServer {
	private static UpdateServerStandIn server;

	private LicenceServer() {
	}

	/**
	 * Stores the stand-in's address under "mmt_server_url", where the update client reads it: in
	 * the default preferences of the application that the client was made with, which under
	 * Robolectric is the one of the first test that used it.
	 */
	public static synchronized UpdateServerStandIn pointAppAtIt() throws Exception {
		if (server == null) {
			server = new UpdateServerStandIn();
			server.start();
		}
		Field application = UpdateManager.class.getDeclaredField("application");
		application.setAccessible(true);
		Context context = (Context) application.get(UpdateManager.getInstance());
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mmt_server_url", server.url()).commit();
		return server;
	}
}
