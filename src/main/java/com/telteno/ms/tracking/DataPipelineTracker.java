/*
 * Forwards tracker event ids to the Analytics library, turning each handled id into a view, event,
 * action, campaign or envelope call and ignoring any other id. The constructor initializes and
 * configures Analytics and posts a license-status envelope, and events 6 and 22 post it again.
 * dispatchEvent is synchronized, so the once-per-instance session start in case 0 cannot run
 * twice. Push notification events 42 to 44 share buildPushNotificationParams, which expects the
 * type in data[0] and the URL in data[1].
 */
package com.telteno.ms.tracking;

import android.app.Activity;
import android.content.Intent;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.ui.MainActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import app.core.Analytics;
import app.core.AnalyticsConfig;
import app.core.AnalyticsEvent;
import app.core.CampaignParams;
import app.core.FeatureSettings;
import app.core.InfectionMonitor;
import app.core.JsonEnvelope;

import org.json.JSONException;
import org.json.JSONObject;

public class DataPipelineTracker implements ITrackingHelper {
	/**
	 * Set by the first resumed activity and never cleared here, so Analytics.startSession runs at
	 * most once per instance.
	 */
	private boolean sessionStarted = false;

	DataPipelineTracker(MobileSecurityApplication appContext) {
		Analytics.initialize(appContext);

		AnalyticsConfig config = new AnalyticsConfig("safe", "", Locale.getDefault().getLanguage());
		Analytics.setConfig(config);
		Analytics.setUserId("");
		sendLicenseStatus();
	}

	@Override
	public final synchronized void dispatchEvent(int event, Object... data) {

		switch (event) {
			case 0: {
				// An activity was resumed
				if (!sessionStarted) {
					Analytics.startSession();
					sessionStarted = true;
				}
				// The class must match exactly, so a subclass of MainActivity is not tracked as
				// the main view.
				Activity activity = ((Activity) data[0]);
				if (activity.getClass().equals(MainActivity.class))
					Analytics.trackView("msclient:view.main");
				break;
			}
			case 6: {
				sendLicenseStatus();
				Object trigger = data[0];
				// Only an "automatic" trigger adds malware counts; any other value, including
				// null, sends just the license status.
				if ("automatic".equals(trigger)) {
					HashMap params = new HashMap();
					InfectionMonitor monitor = FeatureSettings.getInstance().notifier;
					// Suspicious items are subtracted from the infection count and reported on
					// their own: with infectionCount 5 and suspiciousCount 2 this sends 3 and 2.
					params.put("msclient.featurestatus.av_infection_count", monitor.infectionCount - monitor.suspiciousCount);
					params.put("msclient.featurestatus.av_pua_count", monitor.suspiciousCount);
					AnalyticsEvent event2 = new AnalyticsEvent("malware", params);

					LinkedList allEvents = new LinkedList();
					allEvents.add(event2);

					Analytics.trackEvents(new LinkedList(), allEvents);
				}
				break;
			}
			case 22: {
				sendLicenseStatus();
				break;
			}
			case 26: {
				// Install referrer broadcast
				Intent intent = (Intent) data[0];
				// The referrer extra may be null; it is passed to CampaignParams as it is.
				String referrer = intent.getStringExtra("referrer");

				CampaignParams params = new CampaignParams("install", referrer);
				Analytics.trackCampaign(params);
				break;
			}
			case 31: {
				JSONObject params = new JSONObject();

				try {
					params.put("type", "completed");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Analytics.trackAction("registration", params, true);
				break;
			}
			case 41: {
				JSONObject params = new JSONObject();
				try {
					// String.valueOf turns a null type into "null", and Locale.US keeps
					// lower-casing independent of the device locale.
					params.put("push_notification_type", String.valueOf(data[0]).toLowerCase(Locale.US));
					params.put("opt-out", data[1]);
				} catch (JSONException ignored) {
				}
				Analytics.trackAction("msclient:push_notification:received", params, false);
				break;
			}
			case 42: {
				Analytics.trackEvent("msclient:view:dialog:push_notification", "back_button", buildPushNotificationParams(data));
				break;
			}
			case 43: {
				Analytics.trackEvent("msclient:view:dialog:push_notification", "action_button", buildPushNotificationParams(data));
				break;
			}
			case 44: {
				// Push notification tapped
				Analytics.trackEvent("msclient:system:push_notification", "notification", buildPushNotificationParams(data));
				break;
			}
			default:
		}
	}

	private static JSONObject buildPushNotificationParams(Object[] data) {
		JSONObject params = new JSONObject();

		try {
			params.put("push_notification_type", String.valueOf(data[0]).toLowerCase(Locale.US));
			params.put("url", data[1]);
		} catch (JSONException ignored) {
		}
		return params;
	}

	private static void sendLicenseStatus() {
		FsmsUpdateInformation info = FsmsUpdateInformation.getInstance(MobileSecurityApplication.getInstance());

		JSONObject data = new JSONObject();
		try {
			data.put("license", info.getServiceState().toString());
			// Expiration is sent as epoch milliseconds in decimal text; a JSONException skips the
			// remaining fields, but the envelope is still sent.
			data.put("expires_at", Long.valueOf(info.getExpirationDate().getTime()).toString());
		} catch (JSONException ignored) {
		}


		JsonEnvelope envelope = new JsonEnvelope("v1.0", data);
		Analytics.trackEnvelope(envelope);
	}

	@Override
	public final void setEnabled(boolean isEnabled) {
		// No local flag is kept, so dispatchEvent keeps calling Analytics after this is set to
		// false.
		Analytics.setEnabled(isEnabled);
	}
}
