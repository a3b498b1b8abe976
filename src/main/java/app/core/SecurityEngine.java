package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.webkit.WebResourceResponse;

import com.telteno.ms.dolphin.BlockPageUtility;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.reputation.IWebReputation;
import com.telteno.ms.reputation.WebReputationService;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Screens the built-in browser's pages: every page request is checked with the URL reputation
 * service and a harmful page is replaced by the block page; with parental control on, searches
 * are forced to safe search.
 */
public final class SecurityEngine {
    /** How long a page request waits for its verdict before it loads unchecked. */
    private static final long VERDICT_TIMEOUT_MS = 20000L;

    private final MobileSecurityApplication application;
    private final ReputationRequestQueue queue;
    private final HandlerThread resultThread;
    /** Blocked addresses the user chose to open anyway; each one passes once. */
    private final Set<String> allowedOnce = Collections.synchronizedSet(new HashSet<String>());
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IWebReputation reputation = IWebReputation.Stub.asInterface(service);
            if (reputation != null) {
                queue.start(reputation);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            queue.stop();
        }
    };

    SecurityEngine(MobileSecurityApplication application) {
        this.application = application;
        this.resultThread = new HandlerThread("Security engine");
        this.resultThread.start();
        this.queue = new ReputationRequestQueue(new Handler(resultThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 100: answered, 101: failed; either way the waiting request goes on.
                if (msg.what == 100 || msg.what == 101) {
                    ReputationRequestQueue.ReputationRequest request = (ReputationRequestQueue.ReputationRequest) msg.obj;
                    if (request.listener != null) {
                        request.listener.onResult(request);
                    }
                }
            }
        });
    }

    /**
     * Binds the reputation service; returns whether the bind was accepted.
     */
    final synchronized boolean start() {
        if (!bound) {
            bound = application.bindService(new Intent(application, WebReputationService.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
        return bound;
    }

    final synchronized void stop() {
        queue.stop();
        if (bound) {
            application.unbindService(connection);
            bound = false;
        }
    }

    /**
     * Handles a navigation of the tab before the web view follows it: the block page's own links
     * (which also arrive as requests while the block page is shown, see handleRequest), and safe
     * search. Returns true when the engine took the navigation over.
     */
    final boolean handleUrl(BrowserTab tab, String url) {
        if (url == null || tab == null || tab.webView == null) {
            return false;
        }
        if (isBlockPageLink(tab, url, "enter")) {
            String blocked = tab.blockedUrl;
            tab.blocked = false;
            if (blocked != null) {
                allowedOnce.add(blocked);
                tab.webView.loadUrl(blocked);
            }
            return true;
        }
        if (isBlockPageLink(tab, url, "back")) {
            tab.blocked = false;
            if (tab.webView.canGoBack()) {
                tab.webView.goBack();
            } else {
                tab.webView.loadUrl(WebViewManager.getDefaultHomepage());
            }
            return true;
        }
        String safe = safeSearch(url);
        if (!safe.equals(url)) {
            tab.webView.loadUrl(safe);
            return true;
        }
        return false;
    }

    /**
     * With parental control on, a search address gets the search engine's safe-search setting;
     * any other address is returned as it is.
     */
    final String safeSearch(String url) {
        if (url != null && FeatureType.PARENTAL_CONTROL.isEnabled(application) && SafeSearchRewriter.isSearchUrl(url)) {
            String safe = SafeSearchRewriter.rewriteUrl(url);
            if (safe != null) {
                return safe;
            }
        }
        return url;
    }

    /**
     * Whether the address is the block page's link of that kind ("enter" or "back"): its last path
     * segment starts with the kind and its fragment is the tab's id, as the block page builds them.
     */
    private static boolean isBlockPageLink(BrowserTab tab, String url, String kind) {
        if (tab == null || url == null || !tab.blocked) {
            return false;
        }
        int hash = url.lastIndexOf('#');
        if (hash < 0 || !url.substring(hash + 1).equals(String.valueOf(tab.id))) {
            return false;
        }
        String path = url.substring(0, hash);
        return path.substring(path.lastIndexOf('/') + 1).startsWith(kind);
    }

    /**
     * Checks a page request of the tab with the reputation service and waits for the verdict.
     * Returns the block page for a harmful page, or null to let the page load.
     */
    final WebResourceResponse handleRequest(final BrowserTab tab, final String url) {
        if (isBlockPageLink(tab, url, "enter") || isBlockPageLink(tab, url, "back")) {
            // A link of the block page: the tab goes on (or back) on the main thread, and the
            // link itself loads nothing.
            tab.handler.post(new Runnable() {
                @Override
                public void run() {
                    handleUrl(tab, url);
                }
            });
            return htmlResponse("<html><body></body></html>");
        }
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        if (allowedOnce.remove(url)) {
            return null;
        }
        RequestHandle handle = new RequestHandle();
        queue.enqueue(new ReputationRequestQueue.ReputationRequest(tab, url, handle));
        RequestListener answer = handle.await(VERDICT_TIMEOUT_MS);
        if (answer == null || answer.getErrorCode() != 0) {
            return null;
        }
        // 2: blocked by parental control, 3: harmful site.
        int verdict = answer.getStatus();
        if (verdict != 2 && verdict != 3) {
            return null;
        }
        if (tab != null) {
            tab.blocked = true;
            tab.blockedUrl = url;
        }
        return htmlResponse(BlockPageUtility.buildBlockPage(application, url, tab == null ? 0 : (int) tab.id));
    }

    private static WebResourceResponse htmlResponse(String page) {
        try {
            return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(page.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
