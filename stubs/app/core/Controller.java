// Stand-in for the third-party browser's add-on SDK (no reachable registry serves it): the icon
// controller of one browser session. It keeps the icon in the session, where the host browser's
// icon view (MediaStateAdapter) reads it, and tells the listeners when the icon is tapped.
package app.core;

import android.graphics.Bitmap;

import java.util.HashSet;

public final class Controller implements IconController {
    private final BrowserSession session;
    private final HashSet<Callback2> listeners = new HashSet<Callback2>();

    Controller(BrowserSession session) {
        this.session = session;
    }

    @Override
    public void addListener(Callback2 listener) {
        listeners.add(listener);
    }

    @Override
    public void setIcon(Bitmap icon) {
        session.icon = icon;
    }

    /** Counts a new icon state, so the host redraws it the next time it reads the session. */
    @Override
    public void refresh() {
        session.state++;
    }

    /** The user tapped the icon. */
    void onIconClicked() {
        for (Callback2 listener : listeners) {
            listener.onDone();
        }
    }
}
