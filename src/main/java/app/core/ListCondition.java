package app.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Type 3: scans the APK of every installed package.
 */
public class ListCondition extends Condition {
    protected final ArrayList<PackageInfo> items = new ArrayList<PackageInfo>();
    private int position = 0;
    public boolean cancelled = false;

    public ListCondition(long id, boolean detailed) {
        super(id, null, false, detailed);
    }

    /** Installed packages that have an APK on disk. */
    public List<PackageInfo> getPackages() {
        List<PackageInfo> packages = new ArrayList<PackageInfo>();
        PackageManager pm = AppContextProvider.getContext().getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.applicationInfo != null && info.applicationInfo.publicSourceDir != null) {
                packages.add(info);
            }
        }
        return packages;
    }

    @Override
    public boolean matches() {
        items.clear();
        items.addAll(getPackages());
        position = 0;
        count = items.size();
        return true;
    }

    @Override
    public ScanJobEntry getResult() {
        synchronized (this) {
            if (cancelled || state == TaskState.PAUSED || position >= items.size()) {
                return null;
            }
            return new ScanJobEntry(items.get(position++).applicationInfo.publicSourceDir, true);
        }
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public void reset() {
        synchronized (this) {
            cancelled = true;
            state = TaskState.PAUSED;
        }
    }
}
