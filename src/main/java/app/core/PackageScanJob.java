package app.core;

import java.io.File;

/**
 * Type 2: scans one file or APK given by its path.
 */
public final class PackageScanJob extends Condition {
    private boolean handedOut = false;

    public PackageScanJob(long id, String path, boolean stopOnError, boolean detailed) {
        super(id, path, stopOnError, detailed);
    }

    /** False when the path names no readable file. */
    @Override
    public boolean matches() {
        File file = new File(target);
        if (!file.isFile()) {
            priority = 101;
            return false;
        }
        handedOut = false;
        count = 1;
        return true;
    }

    @Override
    public synchronized ScanJobEntry getResult() {
        if (handedOut || state == TaskState.PAUSED) {
            return null;
        }
        handedOut = true;
        return new ScanJobEntry(target, false);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public synchronized void reset() {
        state = TaskState.PAUSED;
    }
}
