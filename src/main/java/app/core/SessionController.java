package app.core;

import com.telteno.ms.web.IWebViewProvider;

/**
 * One browsing session: a tab and its web view, opened on its own (preloaded) or as the current
 * tab of the browser.
 */
public final class SessionController {
    final BrowserTab tabInfo;

    SessionController(BrowserTab tabInfo) {
        this.tabInfo = tabInfo;
    }

    /** The engine view of the session's page. */
    public final IWebViewProvider getWebView() {
        return tabInfo == null || tabInfo.webView == null ? null : tabInfo.webView.getProvider();
    }

    /**
     * Ends the session: stops loading and frees the web view.
     */
    final void close() {
        if (tabInfo != null) {
            tabInfo.destroy();
        }
    }
}
