package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.web.WebView;

/**
 * One tab of the built-in browser: its web view, the state of the page it shows and the views
 * around it.
 */
public final class BrowserTab {
    private static long nextId;

    /** The controller that owns the tab; tabManager and listener are the same object. */
    ToolbarSettings controller;
    ToolbarSettings tabManager;
    ToolbarSettings listener;

    final ViewContext context;
    final Handler handler;
    AppSettings settings;
    final long id;
    String appId;

    BrowserWebView webView;
    /** The pop-up window opened by the page, if any. */
    BrowserWebView subWindow;
    WebView mainView;
    WebView secondaryView;
    /** The tab's view: the web view and the prompts shown over it. */
    View containerView;
    BrowserTab parentTab;

    boolean incognito;
    boolean inForeground;
    boolean active;
    boolean paused;
    /** Set from opening the tab with an address until its page starts. */
    boolean pending;
    /** Set once the tab is shown to the user, so dialogs may be raised for it. */
    boolean ready;
    /** Set while the block page replaces the page. */
    boolean blocked;
    /** The harmful address the block page stands for. */
    String blockedUrl;
    /** Set when the security engine answered the last main-frame request itself. */
    boolean served;
    /** Desktop mode of the page's site. */
    boolean value;

    int navState = NavigationState.IDLE;
    boolean pageStarted;
    boolean showProgress;
    boolean inPageLoad;
    boolean waitingForLoad;
    int progress;
    int pageLoadProgress;

    PageInfo currentPage;
    final PageState currentState = new PageState();
    TabStatus status = TabStatus.NORMAL;
    int warningFlags;

    ImageLoadTask historyTask;
    GeolocationPermissionPrompt geolocationPrompt;
    AccountTokenCallback pendingSave;
    ToggleOwner toggleOwner;
    Bitmap thumbnail;

    /** Whether the load succeeded, and whether every part of a secure page came over https. */
    enum LoadState {
        NORMAL,
        SECURE,
        INSECURE,
        ERROR
    }

    enum TabStatus {
        NORMAL,
        CANCELED
    }

    /** Navigation states, counted from 1 as NavigationStateMap expects. */
    static final class NavigationState {
        static final int IDLE = 1;
        static final int LOADING = 2;
        static final int RESTORING = 3;
        static final int REDIRECT = 4;
    }

    /** The page being shown. */
    static final class PageInfo {
        final boolean incognito;
        final String url;
        String title;
        Bitmap favicon;
        LoadState state;

        PageInfo(boolean incognito, String url, Bitmap favicon) {
            this.incognito = incognito;
            this.url = url;
            this.favicon = favicon;
            this.state = url != null && url.startsWith("https:") ? LoadState.SECURE : LoadState.NORMAL;
        }
    }

    static final class PageState {
        String title;
        Bitmap favicon;
    }

    BrowserTab(ViewContext context, BrowserWebView webView) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.id = nextId++;
        this.webView = webView;
        this.mainView = webView;
        this.settings = AppSettings.getInstance(context);
        this.incognito = webView != null && webView.isPrivateBrowsingEnabled();
        this.currentPage = new PageInfo(incognito, null, null);
        if (webView != null) {
            webView.setWebViewClient(new BrowserViewClient(this));
            webView.setWebChromeClient(new TabChromeClient(this));
            webView.setDownloadListener(new BrowserDownloadListener(this));
        }
    }

    /**
     * Builds the tab's view the first time it is shown: the web view under the prompts.
     */
    final View getContainerView() {
        if (containerView == null) {
            containerView = LayoutInflater.from(context).inflate(R.layout.tab, null);
            FrameLayout holder = (FrameLayout) containerView.findViewById(R.id.webview_wrapper);
            ViewGroup view = webView.getViewGroup();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            holder.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return containerView;
    }

    final String getTitle() {
        if (currentState.title != null) {
            return currentState.title;
        }
        return webView == null ? null : webView.getTitle();
    }

    final String getUrl() {
        if (webView != null && webView.getUrl() != null) {
            return webView.getUrl();
        }
        return currentPage == null ? null : currentPage.url;
    }

    /** The address as the URL bar shows it: the original one while a redirect is followed. */
    final String getDisplayUrl() {
        if (webView != null && webView.getTag() != null) {
            return webView.getTag();
        }
        return getUrl();
    }

    final Bitmap getFavicon() {
        if (currentState.favicon != null) {
            return currentState.favicon;
        }
        return webView == null ? null : webView.getFavicon();
    }

    /**
     * A small picture of the page for the tab overview, drawn from the web view's view.
     */
    final Bitmap getThumbnail() {
        if (webView == null) {
            return thumbnail;
        }
        View view = webView.getViewGroup();
        int width = view.getWidth();
        int height = view.getHeight();
        if (width > 0 && height > 0) {
            thumbnail = Bitmap.createBitmap(width / 2, height / 2, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(thumbnail);
            canvas.scale(0.5f, 0.5f);
            webView.draw(canvas);
        }
        return thumbnail;
    }

    final boolean isIncognito() {
        return incognito;
    }

    final boolean isPrivateBrowsing() {
        return incognito;
    }

    final boolean isPrivateBrowsingEnabled() {
        return incognito;
    }

    /** The per-site key of the page, under which its settings are stored. */
    final String getKey() {
        return webView == null ? null : webView.getSiteKey();
    }

    /** Shows the page's title, address and favicon again in the toolbar. */
    final void refreshState() {
        if (webView != null) {
            updateFromWebView(this, webView);
        }
        updateToolbar();
    }

    final void updateToolbar() {
        if (controller != null && inForeground) {
            controller.onTabUpdated(this);
        }
    }

    /**
     * Creates the pop-up window of the page, a web view of the same mode.
     */
    final void createSubWindow() {
        if (subWindow == null) {
            subWindow = new WebViewFactory(context).createWebView(incognito);
            secondaryView = subWindow;
            subWindow.setWebViewClient(new BrowserViewClient(this));
            subWindow.setWebChromeClient(new TabChromeClient(this));
        }
    }

    final void dismissSubWindow() {
        if (subWindow != null) {
            subWindow.destroy();
            subWindow = null;
            secondaryView = null;
        }
    }

    /**
     * The tab's JavaScript console, created on first use when create is set.
     */
    final ToggleOwner getErrorConsole(boolean create) {
        if (toggleOwner == null && create) {
            toggleOwner = new ToggleOwner(context);
        }
        return toggleOwner;
    }

    /** Console messages are not logged for private tabs. */
    final boolean isConsoleLoggingDisabled() {
        return incognito;
    }

    final void setTabStatus(TabStatus status) {
        this.status = status;
    }

    /**
     * Remembers that the page was accepted with a certificate problem; such a page never counts as
     * secure.
     */
    final void addWarningFlags(SslError error) {
        warningFlags |= 1 << error.getPrimaryError();
        if (currentPage != null) {
            currentPage.state = LoadState.INSECURE;
        }
    }

    final void destroy() {
        dismissSubWindow();
        if (historyTask != null) {
            historyTask.cancel(false);
            historyTask = null;
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
            mainView = null;
        }
    }

    static void clearPendingSave(BrowserTab tab) {
        tab.pendingSave = null;
        if (tab.controller != null) {
            tab.controller.onLoginCleared(tab);
        }
    }

    static void finishLoading(BrowserTab tab) {
        tab.pageStarted = false;
        tab.showProgress = false;
        tab.inPageLoad = false;
        tab.progress = 100;
        if (tab.webView != null) {
            tab.webView.loading = false;
        }
    }

    static void updateFromWebView(BrowserTab tab, WebView view) {
        if (tab.currentPage == null) {
            tab.currentPage = new PageInfo(tab.incognito, view.getUrl(), view.getFavicon());
        }
        tab.currentPage.title = view.getTitle();
        if (view.getFavicon() != null) {
            tab.currentPage.favicon = view.getFavicon();
        }
        if (tab.currentState.title == null) {
            tab.currentState.title = view.getTitle();
        }
    }

    static void handleLoadError(BrowserTab tab, int errorCode, String description) {
        setLoadState(tab, LoadState.ERROR);
        finishLoading(tab);
    }

    static void setLoadState(BrowserTab tab, LoadState state) {
        if (tab.currentPage != null) {
            tab.currentPage.state = state;
        }
        tab.updateToolbar();
    }
}
