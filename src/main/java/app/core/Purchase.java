package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its type ("inapp" or "subs") and the fields of
 * its purchase data.
 */
public final class Purchase {
    public final String itemType;
    public final String productId;
    /** The item bought: its productId. */
    public final String sku;
    public final String orderId;
    public final String developerPayload;
    public final String purchaseToken;
    public final String originalJson;
    public final String signature;
    /** What ItemIndex files the purchase under: its type, with its sku as the value. */
    public final String tag;
    public final String value;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        JSONObject data = new JSONObject(json);
        this.itemType = itemType;
        this.productId = data.optString("productId", null);
        this.sku = this.productId;
        this.orderId = data.optString("orderId", null);
        this.developerPayload = data.optString("developerPayload", null);
        this.purchaseToken = data.optString("token", data.optString("purchaseToken", null));
        this.originalJson = json;
        this.signature = signature;
        this.tag = itemType;
        this.value = this.productId;
    }

    /** The developer payload handed to the billing service: the text, URL-safe Base64. */
    public static String encodePayload(String payload) {
        if (payload == null) {
            return "";
        }
        return android.util.Base64.encodeToString(payload.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
    }

    /** The text that encodePayload put into a developer payload; the server checks it. */
    public static String deriveLicenseKey(String developerPayload) {
        return new String(android.util.Base64.decode(developerPayload, android.util.Base64.URL_SAFE),
                java.nio.charset.StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
