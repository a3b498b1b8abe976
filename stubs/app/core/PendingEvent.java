// Stand-in for a queued event of the vendor's "DataPipeline" analytics SDK (outside code that no
// registry serves). EventUploadTask turns each one into JSON when it posts a batch.
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

final class PendingEvent {
    final String type;
    final String name;
    final JSONObject payload;
    final String userId;
    final String sessionId;
    final long createdMillis;

    PendingEvent(String type, String name, JSONObject payload, String userId, String sessionId) {
        this.type = type;
        this.name = name;
        this.payload = payload;
        this.userId = userId;
        this.sessionId = sessionId;
        this.createdMillis = System.currentTimeMillis();
    }

    /**
     * The event as the collector takes it, stamped with the time of the upload.
     */
    JSONObject toJson(long sendTimeMillis) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            if (name != null) {
                json.put("name", name);
            }
            json.put("data", payload != null ? payload : new JSONObject());
            json.put("user_id", userId);
            json.put("session_id", sessionId);
            json.put("created_at", createdMillis);
            json.put("sent_at", sendTimeMillis);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
