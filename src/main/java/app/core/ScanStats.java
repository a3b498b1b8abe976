package app.core;

/**
 * Figures of one file scan that TelemetryManager adds to its report: what started the scan, the
 * verdict and how it was reached, and the request statistics of each scanner.
 */
public final class ScanStats {
    /** What started the scan: a ScanStatsKind constant. */
    public final int trigger;
    /** The verdict: a ScanStatsResult constant. */
    public int result = ScanStatsResult.FIRST;
    /** How the verdict was reached: a ScanStatsLevel constant, 0 while none. */
    public int level = 0;
    public RequestStats2 requestStats;
    public MergedStats mergedStats;
    public ConnectionStats connectionStats;

    public ScanStats(int kind) {
        this.trigger = kind;
    }

    /** Scan triggers, numbered from 1: install, idle, API call, memory card, reboot. */
    public static final class ScanStatsKind {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        public static final int FOURTH = 4;
        public static final int FIFTH = 5;
        /** One installed package. */
        public static final int FILE = FIRST;
        /** The idle scan of installed apps. */
        public static final int LIST = SECOND;
        /** A file path asked for by a caller. */
        public static final int PACKAGE = THIRD;
        /** Anything else, storage scans included. */
        public static final int OTHER = FOURTH;
        public static final int BOOT = FIFTH;

        private ScanStatsKind() {
        }

        public static int[] values() {
            return new int[] {FIRST, SECOND, THIRD, FOURTH, FIFTH};
        }
    }

    /** Verdicts, numbered from 1: none, clean, malware, potentially unwanted. */
    public static final class ScanStatsResult {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        public static final int FOURTH = 4;
        public static final int UNKNOWN = FIRST;
        public static final int CLEAN = SECOND;
        public static final int INFECTED = THIRD;
        public static final int INFECTED_PUA = FOURTH;

        private ScanStatsResult() {
        }

        public static int[] values() {
            return new int[] {FIRST, SECOND, THIRD, FOURTH};
        }
    }

    /** How a verdict was reached. */
    public static final class ScanStatsLevel {
        public static final int FULL = 1;
        public static final int PARTIAL = 2;
        public static final int CLEAN_FULL = 3;
        public static final int CLEAN_PARTIAL = 4;
        public static final int CLEAN_FULL_ALT = 5;
        public static final int CLEAN_PARTIAL_ALT = 6;
        public static final int CLEAN_SKIPPED = 7;
        public static final int TEST = 8;
        public static final int INFECTED = 9;
        public static final int CLEAN = 10;
        public static final int FILE_TOO_LARGE = 11;
        public static final int RATE_LIMITED = 12;

        private ScanStatsLevel() {
        }

        public static int[] values() {
            return new int[] {FULL, PARTIAL, CLEAN_FULL, CLEAN_PARTIAL, CLEAN_FULL_ALT, CLEAN_PARTIAL_ALT,
                    CLEAN_SKIPPED, TEST, INFECTED, CLEAN, FILE_TOO_LARGE, RATE_LIMITED};
        }
    }
}
