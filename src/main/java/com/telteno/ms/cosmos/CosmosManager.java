package com.telteno.ms.cosmos;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.push.PushService;

import app.core.CosmosPrefs;

/**
 * Starts the contact with the settings server at app start: the push subscription, then the
 * settings fetch. Holds the settings client's stored state.
 */
public final class CosmosManager {
	private static CosmosManager instance;
	private CosmosPrefs prefs;

	private CosmosManager() {
		MobileSecurityApplication application = MobileSecurityApplication.getInstance();
		PushService.subscribe(application);
		CosmosService.start(application);
	}

	public static synchronized CosmosManager getInstance() {
		if (instance == null) {
			instance = new CosmosManager();
		}
		return instance;
	}

	synchronized CosmosPrefs getPrefs(CosmosService service) {
		if (prefs == null) {
			prefs = new CosmosPrefs(service);
		}
		return prefs;
	}
}
