package app.core;

import com.telteno.ufo.Infection;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Scans one volume offline, on its own thread: every file under the mount point gets the local
 * verdicts (the test file rule and the verdict cache), and finds are stored as infections.
 */
final class VolumeScanTask implements Runnable {
    private final MountPoint mountPoint;

    VolumeScanTask(MountPoint mountPoint) {
        this.mountPoint = mountPoint;
    }

    @Override
    public void run() {
        JobDatabase store = JobDatabase.getInstance(AppContextProvider.getContext());
        ArrayDeque<File> dirs = new ArrayDeque<File>();
        dirs.push(mountPoint.path);
        while (!dirs.isEmpty()) {
            File[] children = dirs.pop().listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    dirs.push(child);
                } else {
                    scan(child, store);
                }
            }
        }
    }

    private static void scan(File file, JobDatabase store) {
        CachedFile target = CommandRequest.resolve(file, true);
        if (target == null) {
            return;
        }
        Infection infection = new Infection(file.getAbsolutePath(), null, false);
        AppContextProvider.ScanResult result;
        if (target.getType() == CachedFile.Kind.TEST_FILE) {
            CommandRequest.report(infection, target.readText(), "EICAR-AV-Test", true);
            result = AppContextProvider.ScanResult.INFECTED;
        } else {
            ArrayList<ScanItem> items = CommandRequest.collect(target);
            for (ScanItem item : items) {
                CacheEntry entry = ReputationLookup.cache.get(item.path);
                if (entry != null) {
                    item.status = entry.status;
                    item.fileName = entry.fileName;
                }
            }
            result = CommandRequest.execute(target, items, infection).result;
        }
        if (result == AppContextProvider.ScanResult.INFECTED || result == AppContextProvider.ScanResult.INFECTED_PUA) {
            store.insertInfection(infection, 0L);
        }
    }
}
