/*
 * Builds two int tables, indexed by constant position in ScanStats.ScanStatsResult and
 * ScanStats.ScanStatsKind, that give each constant a case number from 1 upward for switch
 * statements. Both are filled once in the static initializer. A slot left unset stays 0, and no
 * case number uses 0.
 */
package app.core;

/**
 * Lookup tables for switches over the ScanStats constants.
 */
final class EnumOrdinalMaps {
    /**
     * Sized from values().length so that every position has a slot, even one never assigned below.
     */
    static final int[] resultOrdinals = new int[ScanStats.ScanStatsResult.values().length];
    static final int[] sortOrdinals;

    // Reading each constant fails with NoSuchFieldError when it is missing.
    static {
        try {
            int i = ScanStats.ScanStatsResult.THIRD;
            // Case numbers follow the order of these blocks, not the index: THIRD at index 2 gets
            // 1, while FIRST at index 0 gets 4.
            resultOrdinals[2] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            int i = ScanStats.ScanStatsResult.FOURTH;
            resultOrdinals[3] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            int i = ScanStats.ScanStatsResult.SECOND;
            resultOrdinals[1] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            int i = ScanStats.ScanStatsResult.FIRST;
            resultOrdinals[0] = 4;
        } catch (NoSuchFieldError e4) {
        }
        sortOrdinals = new int[ScanStats.ScanStatsKind.values().length];
        try {
            int i = ScanStats.ScanStatsKind.THIRD;
            // The kinds use the same scheme: THIRD gets 1, SECOND 2, FOURTH 3, FIRST 4 and FIFTH
            // 5.
            sortOrdinals[2] = 1;
        } catch (NoSuchFieldError e5) {
        }
        try {
            int i = ScanStats.ScanStatsKind.SECOND;
            sortOrdinals[1] = 2;
        } catch (NoSuchFieldError e6) {
        }
        try {
            int i = ScanStats.ScanStatsKind.FOURTH;
            sortOrdinals[3] = 3;
        } catch (NoSuchFieldError e7) {
        }
        try {
            int i = ScanStats.ScanStatsKind.FIRST;
            sortOrdinals[0] = 4;
        } catch (NoSuchFieldError e8) {
        }
        try {
            int i = ScanStats.ScanStatsKind.FIFTH;
            sortOrdinals[4] = 5;
        } catch (NoSuchFieldError e9) {
        }
    }
}
