/*
 * Relays page-extension callbacks into a BrowserSession, whose addonEntries map and handlers list
 * it reads directly. Only onPageCommit acts: it records the addon under its tab ID and passes the
 * addon and URL to every handler in list order. isEnabled always returns false, and the load start
 * and finish callbacks call no handler.
 */
package app.core;

final class ListenerForwarder extends IWebViewPageExtension.Stub {
    private BrowserSession source;

    ListenerForwarder(BrowserSession source) {
        this.source = source;
    }

    @Override
    final public boolean isEnabled() {
        // handlers are walked but not asked
        for (AddonRegistry.AddonCallback callback : source.handlers) {
        }
        return false;
    }

    @Override
    final public void onPageLoadFinished() {
        // handlers are walked but not notified
        for (AddonRegistry.AddonCallback callback : source.handlers) {
        }
    }

    @Override
    final public void onPageCommit(Addon addon, String url) {
        try {
            // If getTabId throws RemoteException, the addon is not recorded, but the handlers
            // below are still called.
            source.addonEntries.put(addon.getTabId(), addon);
        } catch (android.os.RemoteException e) {
        }
        for (AddonRegistry.AddonCallback callback : source.handlers)
            callback.onResult(addon, url);
    }

    @Override
    final public void onPageLoadStarted() {
        // handlers are walked but not notified
        for (AddonRegistry.AddonCallback callback : source.handlers) {
        }
    }
}
