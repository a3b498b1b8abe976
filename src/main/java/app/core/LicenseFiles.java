package app.core;

import android.os.Environment;

import java.io.File;

/**
 * Licence files the app reads with LicenseLoader.loadLicense(ContextWrapper, String).
 */
public final class LicenseFiles {

    /**
     * Plain licence XML that an earlier installation leaves on the shared storage. Its key is the
     * account of the user who used the app before, which the EULA screen hands on to the login.
     */
    public static final String LICENSE_FILE =
            new File(Environment.getExternalStorageDirectory(), "licence_user.xml").getAbsolutePath();

    private LicenseFiles() {
    }
}
