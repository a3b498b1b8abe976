package app.core;

import android.content.Context;
import android.net.Uri;

import com.telteno.ms.web.WebView;

/**
 * The built-in browser's web view: the wrapper view with the loading state the tab screens read.
 */
public class BrowserWebView extends WebView {
    /** Set while a page loads, cleared when it has finished. */
    boolean loading;

    public BrowserWebView(Context context, boolean privateBrowsing) {
        super(context, privateBrowsing);
    }

    final boolean isLoading() {
        return loading;
    }

    final void stop() {
        stopLoading();
        loading = false;
    }

    final void reloadPage() {
        loading = true;
        reload();
    }

    /** Lets the page's media and timers run again. */
    final void resumePlayback() {
        onResume();
        resumeTimers();
    }

    final void pausePlayback() {
        onPause();
    }

    /**
     * The host of the current page, the key under which per-site settings are stored.
     */
    final String getSiteKey() {
        String url = getUrl();
        if (url == null) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        return host == null ? url : host;
    }
}
