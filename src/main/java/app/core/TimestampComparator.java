/*
 * Sorts CacheEntry objects by expiresAt in ascending order, so the entry that expires soonest
 * comes first.
 */
package app.core;

import java.util.Comparator;

final class TimestampComparator
implements Comparator {
    private SkeletonApkCache owner;

    TimestampComparator(SkeletonApkCache cache) {
        this.owner = cache;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        long time1 = ((CacheEntry) obj1).expiresAt;
        long time2 = ((CacheEntry) obj2).expiresAt;
        return (Long.valueOf(time1).compareTo(Long.valueOf(time2)));
    }
}
