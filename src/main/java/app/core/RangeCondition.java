package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Type 4, and the storage half of a full scan: every file on the mounted storage volumes.
 */
public class RangeCondition extends Condition {
    private final ArrayList<String> files = new ArrayList<String>();
    private int position = 0;

    public RangeCondition(long id, boolean stopOnError) {
        super(id, Environment.getExternalStorageDirectory().getAbsolutePath(), stopOnError, false);
    }

    /** The primary external storage and, where the platform lists them, the other volumes. */
    static LinkedHashSet<File> storageRoots(Context context) {
        LinkedHashSet<File> roots = new LinkedHashSet<File>();
        roots.add(Environment.getExternalStorageDirectory());
        if (Build.VERSION.SDK_INT >= 30) {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (manager != null) {
                for (StorageVolume volume : manager.getStorageVolumes()) {
                    File dir = volume.getDirectory();
                    if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                        roots.add(dir);
                    }
                }
            }
        }
        return roots;
    }

    /** Walks the volumes and lists their files, without following links to directories. */
    @Override
    public boolean matches() {
        files.clear();
        position = 0;
        ArrayDeque<File> dirs = new ArrayDeque<File>(storageRoots(AppContextProvider.getContext()));
        while (!dirs.isEmpty()) {
            File[] children = dirs.pop().listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    if (!CommandRequest.isLink(child)) {
                        dirs.push(child);
                    }
                } else if (child.isFile()) {
                    files.add(child.getAbsolutePath());
                }
            }
        }
        count = files.size();
        return true;
    }

    @Override
    public synchronized ScanJobEntry getResult() {
        if (state == TaskState.PAUSED || position >= files.size()) {
            return null;
        }
        return new ScanJobEntry(files.get(position++), false);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public synchronized void reset() {
        state = TaskState.PAUSED;
    }
}
