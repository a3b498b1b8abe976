package app.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The APIs a doorman answer allows: per category and service a service_url, a ttl in seconds and
 * maps of headers and params to send with each call.
 */
public final class DoormanConfig {
    private final JSONObject allowedApis;

    DoormanConfig(JSONObject allowedApis) {
        this.allowedApis = allowedApis;
    }

    private JSONObject service(String category, String service) {
        JSONObject apiCategory = allowedApis.optJSONObject(category);
        return apiCategory == null ? null : apiCategory.optJSONObject(service);
    }

    public long getUpdateInterval(String category, String service) {
        JSONObject entry = service(category, service);
        return entry == null ? 0 : entry.optLong("ttl", 0);
    }

    public String getUrl(String category, String service) {
        JSONObject entry = service(category, service);
        return entry == null ? null : entry.optString("service_url", null);
    }

    /**
     * Returns the named map of the service as strings; a missing map gives an empty one.
     */
    public Map getSettings(String category, String service, String key) {
        HashMap<String, String> result = new HashMap<>();
        JSONObject entry = service(category, service);
        JSONObject map = entry == null ? null : entry.optJSONObject(key);
        if (map != null) {
            for (Iterator<String> keys = map.keys(); keys.hasNext(); ) {
                String name = keys.next();
                result.put(name, map.optString(name));
            }
        }
        return result;
    }
}
