package com.telteno.ms.cosmos;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.telteno.ms.settings.ApplicationSettings;

import app.core.CosmosPrefs;
import app.core.SettingsClient;
import app.core.TokenFetcher;

/**
 * Talks to the settings server: gets an access token with the client's credentials, hands the
 * push id on and fetches the merged settings.
 */
public class CosmosService extends IntentService {
	/** Preference that holds the address of the settings server; empty turns it off. */
	public static final String PREF_BASE_URL = "cosmos_base_url";
	/** Preference that holds the address of the token service. */
	public static final String PREF_TOKEN_URL = "cosmos_token_url";

	public CosmosService() {
		super("CosmosService");
	}

	static boolean isConfigured(Context context) {
		return !TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_BASE_URL, ""));
	}

	public static void start(Context context) {
		if (isConfigured(context)) {
			context.startService(new Intent(context, CosmosService.class));
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String baseUrl = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_BASE_URL, "");
		if (TextUtils.isEmpty(baseUrl)) {
			return;
		}
		String tokenUrl = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_TOKEN_URL, baseUrl + "/token");
		ApplicationSettings settings = ApplicationSettings.getInstance();
		CosmosPrefs prefs = CosmosManager.getInstance().getPrefs(this);
		TokenFetcher tokenFetcher = new TokenFetcher(tokenUrl, prefs,
				settings.getString(ApplicationSettings.Key.ONEID_CLIENT_UUID),
				settings.getString(ApplicationSettings.Key.ONEID_CLIENT_PASSWORD));
		SettingsClient client = new SettingsClient(baseUrl, prefs, tokenFetcher);

		String pnsId = settings.getString(ApplicationSettings.Key.PUSH_CLIENT_ID);
		if (!TextUtils.isEmpty(pnsId)) {
			client.uploadPnsId(pnsId);
		}
		client.fetchSettings(new CosmosSettingsHandler());
	}
}
