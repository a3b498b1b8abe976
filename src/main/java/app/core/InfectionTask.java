package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Type 1: scans the APK of one installed package.
 */
public final class InfectionTask extends Condition {
    public final String packageName;
    private boolean handedOut = false;
    private String apkPath;

    public InfectionTask(long id, String packageName, boolean detailed) {
        super(id, packageName, false, detailed);
        this.packageName = packageName;
    }

    /** False when the package is not installed. */
    @Override
    public boolean matches() {
        try {
            ApplicationInfo info = AppContextProvider.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            apkPath = info.publicSourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            apkPath = null;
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
        return new ScanJobEntry(apkPath, true);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public synchronized void reset() {
        state = TaskState.PAUSED;
    }
}
