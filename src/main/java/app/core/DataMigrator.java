package app.core;

import android.os.Build;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;

/**
 * Brings the stored data to this version after MobileSecurityApplication has deleted the old
 * databases: the settings database is made anew and stamped with this package's version, which is
 * what the start-up check compares against on the next start.
 */
public final class DataMigrator {

    private DataMigrator() {
    }

    public static void migrate(MobileSecurityApplication application) {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        settings.setInteger(ApplicationSettings.Key.APP_VERSION, PackageHelper.getVersionCode(application));
        settings.setInteger(ApplicationSettings.Key.LAST_KNOWN_OS_API_VERSION, Build.VERSION.SDK_INT);
    }
}
