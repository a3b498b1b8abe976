package app.core;

/**
 * Hands an app event from the ad manager on to the banner's app-event listener.
 */
public final class AppEventProxy {
    private final Refreshable listener;

    public AppEventProxy(Refreshable listener) {
        this.listener = listener;
    }

    public void onAppEvent(String name, String data) {
        listener.refresh();
    }
}
