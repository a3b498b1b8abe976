package app.core;

import android.content.Context;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;

/**
 * Decides how much disk the web pages' storage (databases and application cache) may take: a
 * quarter of the free space of the cache's disk, and tells the user once per day when it is full.
 */
public final class PermissionsHelper {
    private static long lastOutOfSpaceNotice;

    private final Context context;
    /** The most all origins together may store, in bytes. */
    final long globalLimit;
    /** What the application cache may take of it, in bytes; grows as pages ask for more. */
    long appCacheMaxSize;

    PermissionsHelper(Context context, TextLayoutEngineSource disk, TextLayoutEngineListener appCache) {
        this.context = context;
        this.globalLimit = disk.getFreeSize() / 4;
        this.appCacheMaxSize = Math.max(appCache.getAppCacheSize(), Math.min(globalLimit / 4, 5 * 1048576L));
    }

    /** Shows the out-of-space notice, at most once a day. */
    final void notifyOutOfSpace() {
        long now = System.currentTimeMillis();
        if (now - lastOutOfSpaceNotice > 24L * 3600 * 1000) {
            lastOutOfSpaceNotice = now;
            Toast.makeText(context, "Web storage is full. Clear website data to free space.", Toast.LENGTH_LONG).show();
        }
    }

    /** Lets the next out-of-space notice show at once. */
    static void clearPermissions() {
        lastOutOfSpaceNotice = 0;
    }

    /** The disk that holds the web storage. */
    static final class TextLayoutEngineSource {
        private final String path;

        TextLayoutEngineSource(String path) {
            this.path = path;
        }

        long getFreeSize() {
            try {
                StatFs stat = new StatFs(path);
                return stat.getAvailableBytes();
            } catch (IllegalArgumentException e) {
                return 0;
            }
        }
    }

    /** The application cache's files. */
    static final class TextLayoutEngineListener {
        private final String path;

        TextLayoutEngineListener(String path) {
            this.path = path;
        }

        long getAppCacheSize() {
            File file = new File(path, "ApplicationCache.db");
            return file.exists() ? file.length() : 0;
        }
    }
}
