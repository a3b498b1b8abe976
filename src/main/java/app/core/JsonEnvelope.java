/*
 * Wraps a payload object in a JSON object with "version" and "data" members, which other code
 * reads through the package-visible json field.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonEnvelope {
    final JSONObject json = new JSONObject();

    public JsonEnvelope(String version, JSONObject payload) {
        try {
            json.put("version", version);
            json.put("data", payload);
        }
        catch (JSONException jsonException) {
            // ignored
        }
    }
}
