/*
 * Carries one ScanTask and, when run on whatever thread or executor receives it, passes that task
 * to the shared RefreshOwner instance to refresh.
 */
package app.core;

public final class ConfigUpdateRunnable implements Runnable {

    private ScanTask payload;

    public ConfigUpdateRunnable(ScanTask payload) {
        this.payload = payload;
    }

    @Override
    public final void run() {
        ScanTask task = this.payload;
        RefreshOwner.getInstance().refresh(task);
    }
}
