package app.core;

/**
 * Type 7: the scan run after boot, installed apps and storage like a full scan, with detailed
 * statistics.
 */
public final class BootScanJob extends CompoundFilter {
    public BootScanJob(long id, boolean stopOnError) {
        super(id, stopOnError, (byte) 0);
    }

    @Override
    public int getType() {
        return 7;
    }
}
