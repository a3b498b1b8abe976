package com.telteno.ms.cosmos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.telteno.ms.settings.ApplicationSettings;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings server (a stand-in on 127.0.0.1 named in the settings): the client gets a token,
 * applies the merged settings, and on the next run asks only for a change of them.
 */
@RunWith(RobolectricTestRunner.class)
public class CosmosServiceTest {

	@Test(timeout = 60000)
	public void mergedSettingsAreAppliedAndThenOnlyAskedForWhenChanged() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<String> requests = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String etag = exchange.getRequestHeaders().getFirst("If-None-Match");
			synchronized (requests) {
				requests.add(exchange.getRequestMethod() + " " + path + " " + etag + " " + exchange.getRequestHeaders().getFirst("Authorization"));
			}
			exchange.getRequestBody().readAllBytes();
			byte[] body = new byte[0];
			int status = 304;
			if (path.equals("/token")) {
				status = 200;
				body = "{\"access_token\":\"tok\"}".getBytes(StandardCharsets.UTF_8);
			} else if (!"\"v1\"".equals(etag)) {
				status = 200;
				body = "{\"data\":{\"scan_time\":\"03:15\",\"av_data_usage\":1}}".getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("ETag", "\"v1\"");
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putString(CosmosService.PREF_BASE_URL, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
			for (int run = 0; run < 2; run++) {
				Robolectric.buildIntentService(CosmosService.class, new Intent(app, CosmosService.class)).create().handleIntent();
			}
		} finally {
			server.stop(0);
		}

		assertEquals("03:15", ApplicationSettings.getInstance().getString(ApplicationSettings.Key.SCAN_TIME));
		assertEquals(1, ApplicationSettings.getInstance().getInteger(ApplicationSettings.Key.AV_DATA_USAGE).intValue());
		assertEquals(requests.toString(), 3, requests.size());
		assertTrue(requests.get(0), requests.get(0).startsWith("POST /token"));
		assertEquals("GET /settings null Bearer tok", requests.get(1));
		assertEquals("GET /settings \"v1\" Bearer tok", requests.get(2));
	}
}
