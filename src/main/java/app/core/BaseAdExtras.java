package app.core;

import android.os.Bundle;

/**
 * Builds the extras of an ad request from the request's own extras and the server's data.
 */
public abstract class BaseAdExtras {
    /** Told of an ad's events by name. */
    public interface Listener {
        void onAdEvent(String event);
    }

    protected abstract Bundle buildExtras(Bundle requestExtras, Bundle serverData);

    public final Bundle getExtras(Bundle requestExtras, Bundle serverData) {
        return buildExtras(requestExtras, serverData);
    }
}
