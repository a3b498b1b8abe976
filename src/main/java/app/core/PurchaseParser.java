package app.core;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the billing service's answers: the response code of an intent and the fields of the
 * purchase data.
 */
public final class PurchaseParser {
    /** Response code 6, ERROR, of the billing service. */
    static final int RESULT_ERROR = 6;

    public PurchaseParser() {
    }

    /** The RESPONSE_CODE extra; a missing one means OK (0). A missing intent is an error. */
    public static int parseResponseCode(Intent intent) {
        if (intent == null) {
            return RESULT_ERROR;
        }
        Bundle extras = intent.getExtras();
        Object code = extras == null ? null : extras.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        return RESULT_ERROR;
    }

    /** The purchaseToken of the purchase data, or null. */
    public static String parseToken(String json) {
        return field(json, "purchaseToken");
    }

    /** The productId (the sku) of the purchase data, or null. */
    public static String parseSku(String json) {
        return field(json, "productId");
    }

    private static String field(String json, String name) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return object.has(name) ? object.getString(name) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
