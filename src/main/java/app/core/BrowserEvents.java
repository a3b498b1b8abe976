package app.core;

/**
 * Events of a browser session. LicenseLoader, the session's tracker, is its listener.
 */
public final class BrowserEvents {

    private BrowserEvents() {
    }

    /** Implemented by the helpers that follow a session. */
    public interface Listener {
    }
}
