package app.core;

import com.telteno.ms.engine.MobileSecurityApplication;

/**
 * Starts the remote wipe and remembers while a wipe is running, so that it runs once.
 */
public final class LocationHelper {
    private final MobileSecurityApplication app;
    private volatile boolean wiping = false;

    public LocationHelper(MobileSecurityApplication app) {
        this.app = app;
    }

    public void wipe(String replyTo, String adminId, String extra) {
        RemoteATIntents.start(app, "WIPE", replyTo, adminId, extra, null);
    }

    public boolean isWiping() {
        return wiping;
    }

    public void setWiping(boolean wiping) {
        this.wiping = wiping;
    }
}
