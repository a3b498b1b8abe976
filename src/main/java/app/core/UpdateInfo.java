package app.core;

/**
 * The software update the update server offers: its version (null when none), its size in bytes
 * and whether it must be installed.
 */
public final class UpdateInfo {
    public final String fileName;
    public final int fileSize;
    public final boolean needsRestart;

    public UpdateInfo(String version, int size, boolean mandatory) {
        this.fileName = version;
        this.fileSize = size;
        this.needsRestart = mandatory;
    }
}
