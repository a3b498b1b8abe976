package com.telteno.ms.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.telteno.ms.cosmos.CosmosService;
import com.telteno.ms.settings.ApplicationSettings;

import app.core.PushSubscriber;

/**
 * Subscribes the device's cloud-messaging token to the push backend. The id that the backend
 * returns is stored as the push client id and handed on to the settings server.
 */
public class PushService extends IntentService {
	/** Preference that holds the address of the push backend; empty turns the subscription off. */
	public static final String PREF_BASE_URL = "push_base_url";

	public PushService() {
		super("PushService");
	}

	/**
	 * Starts a subscription when a token and a backend address are known.
	 */
	public static void subscribe(Context context) {
		String token = ApplicationSettings.getInstance().getGcmClientId();
		String baseUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_BASE_URL, "");
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(baseUrl)) {
			context.startService(new Intent(context, PushService.class));
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String token = ApplicationSettings.getInstance().getGcmClientId();
		final String baseUrl = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_BASE_URL, "");
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(baseUrl)) {
			return;
		}
		final Context context = getApplicationContext();
		new PushSubscriber(this, baseUrl, Build.MODEL).subscribe(token, new PushResultCallback() {
			@Override
			public void onSuccess(String pnsId) {
				ApplicationSettings.getInstance().setString(ApplicationSettings.Key.PUSH_CLIENT_ID, pnsId);
				CosmosService.start(context);
			}

			@Override
			public void onError(Throwable error) {
				// the next start subscribes again
			}
		});
	}
}
