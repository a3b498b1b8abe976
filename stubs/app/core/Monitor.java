// Stand-in for the third-party browser's add-on SDK (no reachable registry serves it): watches
// whether the session's browser window is still there; the session is gone once it is detached.
package app.core;

final class Monitor {
    private final BrowserSession session;
    private boolean attached = true;

    Monitor(BrowserSession session) {
        this.session = session;
    }

    final void detach() {
        attached = false;
        session.handlers.clear();
        session.callbacks.clear();
    }

    final boolean isAttached() {
        return attached;
    }
}
