package app.core;

import com.google.android.gms.ads.internal.request.AdResponseParcel;

import java.lang.ref.WeakReference;

/**
 * Weak-referenced version of AdResponseListener.
 */
public final class WeakAdResponseListener extends IAdResponseListener.AdResponseListener {

    /**
     * Held weakly so that this callback does not keep the listener reachable. Once the listener is
     * collected, responses are dropped.
     */
    private final WeakReference<ResponseListener> listenerRef;

    /**
     * Creates a new {@link WeakAdResponseListener} with a Weak reference to {@code l}.
     */
    public WeakAdResponseListener(ResponseListenerImpl l) {
        listenerRef = new WeakReference<ResponseListener>(l);
    }

    /**
     * If the {@link ResponseListener} is still available from the weak reference
     * this will forward the response to it.
     */
    @Override
    public final void onResponse(AdResponseParcel adResponse) {
        // Read once into a local so the referent cannot be cleared between the null check and the
        // call.
        ResponseListener l = listenerRef.get();
        if (l != null)
            l.onResponse(adResponse);
    }
}
