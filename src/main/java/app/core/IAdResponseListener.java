package app.core;

import com.google.android.gms.ads.internal.request.AdResponseParcel;

/**
 * The ad service's callback for the response to an ad request.
 */
public interface IAdResponseListener {
    void onResponse(AdResponseParcel adResponse);

    /** Base of the local listeners. */
    abstract class AdResponseListener implements IAdResponseListener {
        @Override
        public abstract void onResponse(AdResponseParcel adResponse);
    }
}
