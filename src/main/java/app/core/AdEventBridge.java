/*
 * Pairs a mediation custom-event adapter with the listener for its events; the constructor stores
 * both references as given.
 */
package app.core;

import com.google.ads.mediation.customevent.CustomEventAdapter;

@Deprecated
public final class AdEventBridge {
    private CustomEventAdapter adapter;
    private MediationEventListener listener;

    public AdEventBridge(CustomEventAdapter adapter, MediationEventListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }
}
