/*
 * A lazily created singleton that manages a cache directory named "skeleton" under the app's cache
 * directory and trims it once it grows large. Files that CacheEntryParser recognises are pruned by
 * entry timestamp. The remaining unrecognised files are pruned by modification time.
 */
package app.core;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class SkeletonApkCache {
    private static SkeletonApkCache instance = null;
    private final String cacheDirName = "SkeletonApkCache";
    public String cacheDirPath;
    private Context context;
    /**
     * Number of files each pruning pass keeps.
     */
    private final int maxCachedFiles = 10;
    /**
     * trimCache does nothing until the directory holds at least this many files.
     */
    private final int cleanupThreshold = 25;

    private SkeletonApkCache() throws CacheException {
        context = AppContextProvider.getContext();
        cacheDirPath = context.getCacheDir().getAbsolutePath() + "/skeleton/";
        // Creates the directory up front, so building the instance fails with CacheException if it
        // cannot be made.
        ensureCacheDir();
    }

    public static synchronized SkeletonApkCache getInstance() throws CacheException {
        if (instance == null) {
            instance = new SkeletonApkCache();
        }
        return instance;
    }

    public final void ensureCacheDir() throws CacheException {
        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists())
            if (!cacheDir.mkdirs()) {
                throw new CacheException(ErrorCodes.ErrorType.IO, "Could not create cache directory");
            }
    }

    // Once the cache holds enough files, keeps only the newest ones and never deletes targetFile
    // among the known entries
    public final synchronized void trimCache(File targetFile) {
        CacheEntryParser parser = CacheEntryParser.getInstance(context);
        File[] cachedFiles = new File(cacheDirPath).listFiles();
        // listFiles gives null when the path is not a readable directory, which is also treated as
        // nothing to trim.
        if (cachedFiles == null || cachedFiles.length < cleanupThreshold)
            return;

        ArrayList<File> files = new ArrayList<File>();
        Collections.addAll(files, cachedFiles);

        // After this call, files holds only the names the parser does not recognise.
        ArrayList<CacheEntry> entries = matchEntries(files, parser);
        Collections.sort(entries, new TimestampComparator(this));

        // Math.min keeps the count at zero or above. For example, 18 entries give 8 deletions,
        // while 6 entries give 0.
        int deleteableEntryCount = entries.size() - Math.min(maxCachedFiles, entries.size());

        for (int i = 0; i < deleteableEntryCount; i++) {
            CacheEntry e = entries.get(i);
            // cacheDirPath ends in "/", so the key is appended directly as the file name.
            File f = new File(cacheDirPath + e.key);
            if (f.exists() && !f.equals(targetFile))
                f.delete();
        }

        // Example: 30 files with 18 known entries delete 8 entries, then 8 < 10 lets this pass
        // trim the 12 other files down to 10. With 25 or more entries, this pass is skipped.
        if (deleteableEntryCount < maxCachedFiles) {
            Collections.sort(files, new FileModifiedComparator(this));
            deleteableEntryCount = files.size() - Math.min(maxCachedFiles, files.size());
            for (int i = 0; i < deleteableEntryCount; i++) {
                File f = files.get(i);
                if (f.exists())
                    f.delete();
            }
        }
    }
    
    // Moves every file with a known cache entry out of files and returns those entries
    private static ArrayList<CacheEntry> matchEntries(ArrayList<File> files, CacheEntryParser parser) {
        ArrayList<CacheEntry> entries = new ArrayList<CacheEntry>();
        for (Iterator<File> iterator = files.iterator(); iterator.hasNext();) {
            File file = iterator.next();
            CacheEntry entry = parser.getEntry(file.getName());
            if (entry != null) {
                entries.add(entry);
                iterator.remove();
            }
        }
        return entries;
    }
}
