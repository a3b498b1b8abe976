package app.core;

/**
 * One hash of a scan target that the verdict cache and the reputation service are asked about.
 * status is a CommandRequest code: 0 unknown, 1 clean, 2 malware, 3 potentially unwanted,
 * 4 skipped.
 */
public final class ScanItem {
    /** Hex SHA-1, the cache key. */
    public final String path;
    /** What was hashed: the file itself, or the name of an archive entry. */
    public final String entryName;
    public int status = CommandRequest.STATUS_UNKNOWN;
    /** The infection name for statuses 2 and 3. */
    public String fileName;
    public String extra;
    /** True when the verdict came from a cached cloud reply. */
    public boolean cached;

    public ScanItem(String path, String entryName) {
        this.path = path;
        this.entryName = entryName;
    }
}
