package app.core;

/**
 * Lookup table for the scan-verdict switch of TelemetryManager: indexed by ScanStatsLevel - 1,
 * the value is the case number (1-4 cache, 5-7 cloud look-up, 8-11 upload scan), 0 for none.
 * The offline cache gives the FULL levels, the cloud look-up the PARTIAL ones.
 */
final class IndexMap {
    static final int[] indexes = new int[ScanStats.ScanStatsLevel.values().length];

    static {
        indexes[ScanStats.ScanStatsLevel.CLEAN_FULL - 1] = 1;
        indexes[ScanStats.ScanStatsLevel.CLEAN_FULL_ALT - 1] = 2;
        indexes[ScanStats.ScanStatsLevel.CLEAN_SKIPPED - 1] = 3;
        indexes[ScanStats.ScanStatsLevel.FULL - 1] = 4;
        indexes[ScanStats.ScanStatsLevel.CLEAN_PARTIAL - 1] = 5;
        indexes[ScanStats.ScanStatsLevel.CLEAN_PARTIAL_ALT - 1] = 6;
        indexes[ScanStats.ScanStatsLevel.PARTIAL - 1] = 7;
        indexes[ScanStats.ScanStatsLevel.INFECTED - 1] = 8;
        indexes[ScanStats.ScanStatsLevel.CLEAN - 1] = 9;
        indexes[ScanStats.ScanStatsLevel.FILE_TOO_LARGE - 1] = 10;
        indexes[ScanStats.ScanStatsLevel.RATE_LIMITED - 1] = 11;
    }

    private IndexMap() {
    }
}
