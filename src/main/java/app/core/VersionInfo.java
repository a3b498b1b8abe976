package app.core;

/**
 * The scan service's version, as ScanJobController reads it when it binds.
 */
public final class VersionInfo {
    public final String versionName;

    public VersionInfo(String versionName) {
        this.versionName = versionName;
    }
}
