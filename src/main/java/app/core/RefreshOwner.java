package app.core;

/**
 * Holds the last status refresh that was queued through EngineFacade.
 */
public final class RefreshOwner {
    private static final RefreshOwner INSTANCE = new RefreshOwner();
    private volatile ScanTask lastRefresh;

    private RefreshOwner() {
    }

    public static RefreshOwner getInstance() {
        return INSTANCE;
    }

    /** Takes in a status refresh; it replaces the one before. */
    public void refresh(ScanTask task) {
        lastRefresh = task;
    }
}
