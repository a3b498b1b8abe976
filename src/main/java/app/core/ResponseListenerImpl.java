package app.core;

import com.google.android.gms.ads.internal.request.AdResponseParcel;

/**
 * Keeps the ad response it is given and wakes those waiting for it.
 */
public final class ResponseListenerImpl implements ResponseListener {
    private AdResponseParcel response;

    @Override
    public synchronized void onResponse(AdResponseParcel parcel) {
        response = parcel;
        notifyAll();
    }

    /** The response, waiting up to timeoutMillis for it; null when none came. */
    public synchronized AdResponseParcel await(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (response == null) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            wait(left);
        }
        return response;
    }
}
