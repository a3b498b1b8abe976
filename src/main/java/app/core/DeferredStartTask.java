/*
 * When run, clears the shared cache through CacheUtil and then asks the SettingsManager singleton
 * to refresh.
 */
package app.core;

final class DeferredStartTask implements Runnable {
    private RefreshOwner owner;

    DeferredStartTask(RefreshOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        CacheUtil.clear();
        SettingsManager.getInstance().refresh();
    }
}
