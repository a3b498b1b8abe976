// Stand-in for the static facade of the vendor's "DataPipeline" analytics SDK (outside code that
// no registry serves). Each call becomes a PendingEvent in the EventUploader queue, which posts
// the events in batches to the collector named by the AnalyticsConfig.
package app.core;

import android.content.Context;

import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class Analytics {
    static final String SDK_VERSION = "1.0";
    private static final EventUploader uploader = new EventUploader(SDK_VERSION);
    private static Context context;
    private static AnalyticsConfig config;
    private static String userId = "";
    private static String sessionId;

    private Analytics() {
    }

    public static synchronized void initialize(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static synchronized void setConfig(AnalyticsConfig analyticsConfig) {
        config = analyticsConfig;
        uploader.setEndpoint(analyticsConfig.collectorUrl);
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void setEnabled(boolean enabled) {
        uploader.setEnabled(enabled);
    }

    public static synchronized void startSession() {
        sessionId = UUID.randomUUID().toString();
        JSONObject data = new JSONObject();
        try {
            if (config != null) {
                data.put("app_id", config.appId);
                data.put("language", config.language);
            }
            if (context != null) {
                data.put("package", context.getPackageName());
            }
        } catch (JSONException ignored) {
        }
        queue("session_start", null, data);
    }

    public static void trackView(String viewName) {
        queue("view", viewName, new JSONObject());
    }

    public static void trackEvent(String category, String action, JSONObject params) {
        JSONObject data = new JSONObject();
        try {
            data.put("action", action);
            data.put("params", params);
        } catch (JSONException ignored) {
        }
        queue("event", category, data);
    }

    public static void trackAction(String name, JSONObject params, boolean conversion) {
        JSONObject data = new JSONObject();
        try {
            data.put("params", params);
            data.put("conversion", conversion);
        } catch (JSONException ignored) {
        }
        queue("action", name, data);
    }

    public static void trackEvents(LinkedList views, LinkedList<AnalyticsEvent> events) {
        for (Object view : views) {
            trackView(String.valueOf(view));
        }
        for (AnalyticsEvent event : events) {
            queue("event", event.name, event.paramsJson());
        }
    }

    public static void trackCampaign(CampaignParams params) {
        queue("campaign", null, params.params);
    }

    public static void trackEnvelope(JsonEnvelope envelope) {
        queue("envelope", null, envelope.json);
    }

    private static synchronized void queue(String type, String name, JSONObject data) {
        uploader.add(new PendingEvent(type, name, data, userId, sessionId));
    }
}
