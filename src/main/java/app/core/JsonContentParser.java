/*
 * Extends JsonParser's payload check to read an HTML string and an optional list of asset groups
 * from a JSON object's "payload" member. parsePayload runs the base parse first. It then requires
 * a non-empty "payload" object and a non-empty "html" string, logging an error and returning false
 * if either is missing. Assets are read last and never cause a failure.
 */
package app.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonContentParser extends JsonParser {
    /**
     * Set before its length is checked, so an empty string is kept even when the parse returns
     * false.
     */
    private String html;

    JsonContentParser() {
    }

    @Override // app.core.JsonParser
    protected final boolean parsePayload(JSONObject json) {
        if (json == null || json.length() <= 0) {
            return false;
        }
        if (!super.parsePayload(json)) {
            return false;
        }
        JSONObject payload;
        try {
            payload = json.getJSONObject("payload");
            if (payload.length() <= 0) {
                Logger.logError();
                return false;
            }
        } catch (JSONException e) {
            Logger.logError();
            return false;
        }
        try {
            this.html = payload.getString("html");
            if (this.html.length() <= 0) {
                Logger.logError();
                return false;
            }
        } catch (JSONException e) {
            Logger.logError();
            return false;
        }
        try {
            JSONArray assetArray = payload.getJSONArray("assets");
            // A missing "assets" key throws and is caught below, and the parse still succeeds; for
            // example [["a","b"],[],["c"]] yields two lists, ["a","b"] and ["c"], because the
            // empty group is skipped.
            if (assetArray != null && assetArray.length() > 0) {
                this.assets = new ArrayList<>();
                int length = assetArray.length();
                for (int i = 0; i < length; i++) {
                    JSONArray assetGroup = assetArray.getJSONArray(i);
                    if (assetGroup != null && assetGroup.length() > 0) {
                        ArrayList<String> arrayList = new ArrayList<>();
                        int length2 = assetGroup.length();
                        for (int i2 = 0; i2 < length2; i2++) {
                            arrayList.add(assetGroup.getString(i2));
                        }
                        this.assets.add(arrayList);
                    }
                }
            }
        } catch (JSONException e) {
            // An error partway through leaves the groups read so far in assets, and the method
            // still returns true.
            Logger.logError();
        }
        return true;
    }
}
