/*
 * Checks a JSON payload by first letting the base JsonParser read its own members, then reading a
 * nested "payload" object whose non-empty "content" string and integer "wait" are kept in fields.
 * Any missing, empty or wrongly typed member logs an error and makes parsing return false. A field
 * set before a later failure keeps its value.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

// specialization for parsing a content payload
//
final class ContentPayloadParser extends JsonParser {
    private String content;
    private Integer wait;

    @Override
    protected final boolean parsePayload(JSONObject payload) {
        if ((payload == null) || (payload.length() <= 0)) {
            return false;
        }

        // parse base members
        if (!super.parsePayload(payload)) {
            return false;
        }

        // parse content members
        JSONObject parsed;
        try {
            if ((parsed = payload.getJSONObject("payload")).length() <= 0) {
                Logger.logError();
                return false;
            }
        } catch (JSONException jsonException) {
            Logger.logError();
            return false;
        }

        try {
            if ((content = parsed.getString("content")).length() <= 0) {
                Logger.logError();
                return false;
            }
        } catch (JSONException jsonException) {
            Logger.logError();
            return false;
        }

        try {
            // org.json getInt also accepts numeric strings; any other value throws and fails the
            // parse.
            wait = parsed.getInt("wait");
        } catch (JSONException jsonException) {
            Logger.logError();
            return false;
        }

        return true;
    }
}
