/*
 * Sorts File objects by lastModified time in ascending order, so the oldest file comes first; a
 * missing file reports 0 and therefore sorts earliest.
 */
package app.core;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator
implements Comparator {
    private SkeletonApkCache owner;

    FileModifiedComparator(SkeletonApkCache cache) {
        this.owner = cache;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        long time1 = ((File) obj1).lastModified();
        long time2 = ((File) obj2).lastModified();
        return (Long.valueOf(time1).compareTo(Long.valueOf(time2)));
    }
}
