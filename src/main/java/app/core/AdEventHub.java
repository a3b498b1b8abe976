package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the ad events of an interstitial for its listeners.
 */
public final class AdEventHub {
    private final List<BaseAdExtras.Listener> listeners = new ArrayList<BaseAdExtras.Listener>();

    public synchronized void addListener(BaseAdExtras.Listener listener) {
        listeners.add(listener);
    }

    public synchronized void dispatch(String event) {
        for (BaseAdExtras.Listener listener : listeners) {
            listener.onAdEvent(event);
        }
    }
}
