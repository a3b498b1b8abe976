package app.core;

/**
 * A verdict and the way it was reached.
 */
public final class ViewModeHolder {
    public final AppContextProvider.ScanResult result;
    public final ViewMode mode;

    public ViewModeHolder(AppContextProvider.ScanResult result, ViewMode mode) {
        this.result = result;
        this.mode = mode;
    }

    public enum ViewMode {
        /** From the hash of the whole file. */
        NORMAL("normal"),
        /** From the hashes of an archive's entries. */
        ARCHIVE("archive"),
        /** Skipped as clean without a full look. */
        HEURISTIC("heuristic");

        public final String description;

        ViewMode(String description) {
            this.description = description;
        }
    }
}
