package app.core;

import java.util.ArrayList;

/**
 * A scan job: hands out its entries one by one and keeps the counters that the job table stores.
 * The id is the job's row id in t1.
 */
public abstract class Condition extends Mode {
    public final long id;
    /** The job's target (package, path or mount point); while running, the file being scanned. */
    public String node;
    public final String target;
    public final boolean stopOnError;
    public final boolean detailed;
    public RetryBackoff backoff;
    /** Ids of the infections that were live when the job was queued. */
    public ArrayList<String> ids;
    public int currentScanCount;
    public int infectionCount;
    public int totalFiles;
    /** Number of entries the job hands out, set by matches(). */
    public long count;

    /**
     * One file to scan. followLinks is set for an installed package's APK: links are followed, and
     * an infection is stored as the installed package.
     */
    public static final class ScanJobEntry {
        public final String entryNode;
        public final boolean followLinks;

        public ScanJobEntry(String entryNode, boolean followLinks) {
            this.entryNode = entryNode;
            this.followLinks = followLinks;
        }
    }

    protected Condition(long id, String target, boolean stopOnError, boolean detailed) {
        super(id);
        this.id = id;
        this.target = target;
        this.node = target;
        this.stopOnError = stopOnError;
        this.detailed = detailed;
        this.backoff = this.scheduleInfo;
    }

    /** Prepares the entries and sets count; false when the job can't run. */
    public abstract boolean matches();

    /** The next entry, or null when the job has none left or was paused. */
    public abstract ScanJobEntry getResult();

    /** The job type as FileScanTask.addScanJob numbers it. */
    public abstract int getType();

    /** Pauses the job: no further entries are handed out. */
    public abstract void reset();

    public String getPackageName() {
        return target;
    }

    @Override
    public void cancel() {
        reset();
    }

    /** Progress in percent of the entries scanned. */
    @Override
    public int getProgress() {
        return totalFiles > 0 ? (int) (100L * currentScanCount / totalFiles) : 0;
    }

    /** Job status as the t1 column c2 holds it: 0 queued or paused, 1 running, 2 finished. */
    public static int statusOf(Condition condition) {
        if (condition.state == TaskState.RUNNING) {
            return 1;
        }
        if (condition.state == TaskState.FINISHED) {
            return 2;
        }
        return 0;
    }
}
