package app.core;

import android.content.pm.ApplicationInfo;

import com.telteno.ms.engine.MobileSecurityApplication;

/**
 * Decides whether remote settings may be injected from outside the app (DMService). Only a
 * debuggable build takes them; a release build accepts remote settings from the server alone.
 */
public final class RemoteSettingsPolicy {
    private static final RemoteSettingsPolicy INSTANCE = new RemoteSettingsPolicy();

    private RemoteSettingsPolicy() {
    }

    public static RemoteSettingsPolicy getInstance() {
        return INSTANCE;
    }

    public boolean isAllowed() {
        MobileSecurityApplication application = MobileSecurityApplication.getInstance();
        return application != null
                && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
