package app.core;

import com.google.android.gms.ads.internal.request.AdResponseParcel;

/**
 * ResponseListener - An interface to handle the AdResponseParcel call back
 */
public interface ResponseListener {
    void onResponse(AdResponseParcel parcel);
}
