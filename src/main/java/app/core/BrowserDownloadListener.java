/*
 * Forwards download starts from a browser tab to the tab's own listener. The tab itself is passed
 * along and the content length is dropped.
 */
package app.core;

import com.telteno.ms.web.DownloadListener;

final class BrowserDownloadListener extends DownloadListener {
    private BrowserTab owner;

    BrowserDownloadListener(BrowserTab tabInfo) {
        this.owner = tabInfo;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        this.owner.listener.onDownloadRequested(this.owner, url, userAgent, contentDisposition, mimeType);
    }
}
