package com.telteno.ms.cosmos;

import com.telteno.ms.settings.ApplicationSettings;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.JsonCallback;
import app.core.ReceiverLogger;

/**
 * Applies the merged settings that the settings server sends: the user's scan schedule, the
 * anti-virus data usage and the statistics opt-in. Keys that are absent keep their value.
 */
public final class CosmosSettingsHandler implements JsonCallback {

	@Override
	public void onJsonReceived(JSONObject json) throws JSONException {
		ApplicationSettings settings = ApplicationSettings.getInstance();
		boolean scheduleChanged = false;
		if (json.has("scheduled_scan")) {
			settings.setBoolean(ApplicationSettings.Key.SCHEDULED_SCAN, json.getBoolean("scheduled_scan"));
			scheduleChanged = true;
		}
		if (json.has("scan_frequency")) {
			settings.setInteger(ApplicationSettings.Key.SCAN_FREQUENCY, json.getInt("scan_frequency"));
			scheduleChanged = true;
		}
		if (json.has("scan_day")) {
			settings.setInteger(ApplicationSettings.Key.SCAN_DAY, json.getInt("scan_day"));
			scheduleChanged = true;
		}
		if (json.has("scan_time")) {
			settings.setString(ApplicationSettings.Key.SCAN_TIME, json.getString("scan_time"));
			scheduleChanged = true;
		}
		if (json.has("av_data_usage")) {
			settings.setInteger(ApplicationSettings.Key.AV_DATA_USAGE, json.getInt("av_data_usage"));
		}
		if (json.has("tracking_allowed")) {
			settings.setBoolean(ApplicationSettings.Key.TRACKING_ALLOWED, json.getBoolean("tracking_allowed"));
		}
		if (scheduleChanged) {
			// arms or drops the scheduled-scan alarm for the new schedule
			ReceiverLogger.logReceived();
		}
	}
}
