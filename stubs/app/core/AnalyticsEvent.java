// Stand-in for an event of the vendor's "DataPipeline" analytics SDK (outside code that no
// registry serves): a name with its parameters.
package app.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsEvent {
    final String name;
    final HashMap params;

    public AnalyticsEvent(String name, HashMap params) {
        this.name = name;
        this.params = params;
    }

    JSONObject paramsJson() {
        JSONObject json = new JSONObject();
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                try {
                    json.put(String.valueOf(entry.getKey()), entry.getValue());
                } catch (JSONException ignored) {
                }
            }
        }
        return json;
    }
}
