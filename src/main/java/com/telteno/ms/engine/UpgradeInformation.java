package com.telteno.ms.engine;

import android.os.Build;

import com.telteno.ms.settings.ApplicationSettings;

import app.core.PackageHelper;

/**
 * The versions a start compares: the package and OS versions stored by the last start, and the
 * ones running now.
 */
public final class UpgradeInformation {
    /** Version code stored by the last start; -1 when none was stored. */
    public final int previousVersion;
    public final int currentVersion;
    /** OS API level stored by the last start; -1 when none was stored. */
    public final int previousOsApiVersion;
    public final int currentOsApiVersion;

    public UpgradeInformation(MobileSecurityApplication application) {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        Integer storedVersion = settings.getInteger(ApplicationSettings.Key.APP_VERSION);
        Integer storedOsApi = settings.getInteger(ApplicationSettings.Key.LAST_KNOWN_OS_API_VERSION);
        this.previousVersion = storedVersion != null ? storedVersion : -1;
        this.previousOsApiVersion = storedOsApi != null ? storedOsApi : -1;
        this.currentVersion = PackageHelper.getVersionCode(application);
        this.currentOsApiVersion = Build.VERSION.SDK_INT;
    }

    /** True when an older version of the app ran before this start. */
    public boolean isUpgrade() {
        return previousVersion > 0 && previousVersion < currentVersion;
    }

    /** True when the stored versions differ from the running ones. */
    public boolean isChanged() {
        return previousVersion != currentVersion || previousOsApiVersion != currentOsApiVersion;
    }
}
