package app.core;

import java.io.File;

/**
 * A skeleton APK scanned in place of the original, which it names by the original's SHA-1 and
 * size.
 */
public final class ReplacedScanTarget extends ArchiveScanTarget {
    public final String origSha1;
    public final long origFileSize;

    public ReplacedScanTarget(File skeleton, String origSha1, long origFileSize) {
        super(skeleton);
        this.origSha1 = origSha1;
        this.origFileSize = origFileSize;
        this.valid = true;
    }
}
