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

    /**
     * Plain licence XML that provisioning leaves on the shared storage. Its key is activated with
     * the server like a typed one, before any other activation type is tried.
     */
    public static final String BYPASS_KEY =
            new File(Environment.getExternalStorageDirectory(), "licence_provisioned.xml").getAbsolutePath();

    private LicenseFiles() {
    }
}
