package app.core;

import java.util.ArrayList;

/**
 * Request statistics that also keep the merged entries and their values.
 * - entries: list of individual entries
 * - mergedValues: values collected from all merged entries
 * - mergeCount: count of flagged TYPE_FIRST entries
 */
public final class MergedStats extends RequestStats2 {

    final ArrayList entries;

    final ArrayList mergedValues;

    long mergeCount;

    /**
     * The first entry and its values start the lists. mergeCount starts at 1 only for a merged
     * TYPE_FIRST entry.
     */
    public MergedStats(int kind, long count, long addr, long value,
                        ScanState.Entry firstEntry, ArrayList mergedVals, boolean isMerged) {
        super(kind, count, addr, value);
        this.entries = new ArrayList();
        this.entries.add(firstEntry);

        this.mergedValues = new ArrayList();
        // The values are copied in, so later changes to mergedVals are not seen here.
        this.mergedValues.addAll(mergedVals);

        this.mergeCount = 0;
        if (isMerged && kind == RequestStats2.RequestKind.TYPE_FIRST) {
            this.mergeCount = 1;
        }
    }

    /**
     * Record a merged entry into these statistics.
     */
    public final void recordMerged(int kind, long count, long addr, long value,
                                    ScanState.Entry entry, ArrayList mergedVals, boolean isMerged) {
        // Counters are updated through the base record before the entry and its values are kept.
        super.record(kind, count, addr, value);
        this.entries.add(entry);
        this.mergedValues.addAll(mergedVals);
        if (isMerged && kind == RequestStats2.RequestKind.TYPE_FIRST) {
            this.mergeCount += 1;
        }
    }
}
