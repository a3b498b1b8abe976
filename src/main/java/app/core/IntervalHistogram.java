package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Idle-scan session lengths in six buckets, keyed in JSON by each bucket's lower bound in hours.
 */
final class IntervalHistogram {
    long under28Days;
    long under52Days;
    long under76Days;
    long under124Days;
    long under172Days;
    long over172Days;

    final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("0", under28Days);
        json.put("28", under52Days);
        json.put("52", under76Days);
        json.put("76", under124Days);
        json.put("124", under172Days);
        json.put("172", over172Days);
        return json;
    }
}
