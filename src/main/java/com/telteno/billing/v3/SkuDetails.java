/*
 * Holds one billing product's details parsed from a JSON string and carries them between
 * components as a Parcelable.
 */
package com.telteno.billing.v3;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.SkuDetailsCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails implements Parcelable {
    public static final Parcelable.Creator<SkuDetails> CREATOR = new SkuDetailsCreator();

    public String productId;
    public String type;
    public String price;
    public String title;
    private String itemType;
    private String json;
    private String description;

    /**
     * The first argument is stored as the item type without parsing; only rawJson is parsed.
     * Missing keys become empty strings through optString, while malformed JSON throws
     * JSONException.
     */
    public SkuDetails(String jsonSkuDetails, String rawJson) throws JSONException {
        itemType = jsonSkuDetails;
        json = rawJson;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; the raw JSON is carried along as
     * is rather than parsed again.
     */
    public SkuDetails(Parcel in) {
        itemType = in.readString();
        productId = in.readString();
        type = in.readString();
        price = in.readString();
        title = in.readString();
        description = in.readString();
        json = in.readString();
    }

    @Override
    public String toString() {
        // Shows the raw JSON, not the parsed fields.
        return "SkuDetails:" + json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: item type, product id, type, price, title,
        // description, then raw JSON.
        dest.writeString(itemType);
        dest.writeString(productId);
        dest.writeString(type);
        dest.writeString(price);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(json);
    }
}
