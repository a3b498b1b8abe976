package app.core;

import java.util.HashMap;

/**
 * Counts, per package, how often MonitorService has had to intercept it in a short time.
 */
final class AttemptTracker {

    static final class AttemptRecord {
        final long firstAttemptTime;
        /** The first sighting counts as one. */
        int count = 1;

        AttemptRecord(long firstAttemptTime) {
            this.firstAttemptTime = firstAttemptTime;
        }
    }

    final HashMap<String, AttemptRecord> attempts = new HashMap<String, AttemptRecord>();
}
