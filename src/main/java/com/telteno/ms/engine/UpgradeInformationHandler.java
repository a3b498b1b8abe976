package com.telteno.ms.engine;

import com.telteno.ms.settings.ApplicationSettings;

import app.core.AppState;
import app.core.FeatureSettings;

/**
 * The steps MobileSecurityApplication.initialize() runs on every start, in its order. The steps
 * that convert data of older products (GUARDIAN, APPLICATION_CONTROL, SAFE_BROWSER,
 * BROWSER_HISTORY, SAFE2_TO_SAFE3, ACCESSIBILITY_FOR_PC) find nothing of those products in this
 * version's stores and change nothing.
 */
public enum UpgradeInformationHandler {
    GUARDIAN,
    APPLICATION_CONTROL,
    SAFE_BROWSER,
    /**
     * Starts protection again when the process starts for an app that was already set up: the
     * licence is accepted and the update server gave an activation id.
     */
    FEATURE_INIT {
        @Override
        public void apply(MobileSecurityApplication application, UpgradeInformation info) {
            if (ApplicationSettings.getInstance().isLicenseAccepted() && AppState.isActivated()) {
                FeatureSettings.getInstance().startProtection(false, false);
            }
        }
    },
    BROWSER_HISTORY,
    /** Stores the running package and OS versions, which the next start compares against. */
    SETTINGS {
        @Override
        public void apply(MobileSecurityApplication application, UpgradeInformation info) {
            if (info.isChanged()) {
                ApplicationSettings settings = ApplicationSettings.getInstance();
                settings.setInteger(ApplicationSettings.Key.APP_VERSION, info.currentVersion);
                settings.setInteger(ApplicationSettings.Key.LAST_KNOWN_OS_API_VERSION, info.currentOsApiVersion);
            }
        }
    },
    SAFE2_TO_SAFE3,
    ACCESSIBILITY_FOR_PC;

    public void apply(MobileSecurityApplication application, UpgradeInformation info) {
    }
}
