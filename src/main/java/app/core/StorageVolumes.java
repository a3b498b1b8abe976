package app.core;

import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.io.IOException;

/**
 * Finds the storage volume a file lies on.
 */
public final class StorageVolumes {
    private StorageVolumes() {
    }

    /** The path of the primary external storage. */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** The root directory of the file's volume; the primary external storage when none is known. */
    public static File getVolume(File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            path = file.getAbsolutePath();
        }
        for (File root : RangeCondition.storageRoots(AppContextProvider.getContext())) {
            String rootPath = root.getAbsolutePath();
            if (path.equals(rootPath) || path.startsWith(rootPath + "/")) {
                return root;
            }
        }
        if (Build.VERSION.SDK_INT >= 30) {
            StorageManager manager = (StorageManager) AppContextProvider.getContext().getSystemService(android.content.Context.STORAGE_SERVICE);
            StorageVolume volume = manager != null ? manager.getStorageVolume(file) : null;
            if (volume != null && volume.getDirectory() != null) {
                return volume.getDirectory();
            }
        }
        return Environment.getExternalStorageDirectory();
    }
}
