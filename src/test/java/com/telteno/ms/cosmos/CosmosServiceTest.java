package com.telteno.ms.cosmos;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.telteno.ms.settings.ApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.SettingsServiceStandIn;

/**
 * The settings server (a stand-in on 127.0.0.1 named in the settings): the client gets a token,
 * applies the merged settings, and on the next run asks only for a change of them.
 */
@RunWith(RobolectricTestRunner.class)
public class CosmosServiceTest {

	@Test(timeout = 60000)
	public void mergedSettingsAreAppliedAndThenOnlyAskedForWhenChanged() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SettingsServiceStandIn server = new SettingsServiceStandIn();
		server.settings = "{\"scan_time\":\"03:15\",\"av_data_usage\":1}";
		try {
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putString(CosmosService.PREF_BASE_URL, server.baseUrl()).commit();
			for (int run = 0; run < 2; run++) {
				Robolectric.buildIntentService(CosmosService.class, new Intent(app, CosmosService.class)).create().handleIntent();
			}
		} finally {
			server.stop();
		}

		assertEquals("03:15", ApplicationSettings.getInstance().getString(ApplicationSettings.Key.SCAN_TIME));
		assertEquals(1, ApplicationSettings.getInstance().getInteger(ApplicationSettings.Key.AV_DATA_USAGE).intValue());
		// one token, then the settings, then only the answer that they have not changed
		assertEquals("[/token 200, /settings 200, /settings 304]", server.answers.toString());
	}
}
