/*
 * Receives a parsed JSON object and may throw JSONException while reading it.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonCallback
{
    void onJsonReceived(JSONObject json) throws JSONException;
}
