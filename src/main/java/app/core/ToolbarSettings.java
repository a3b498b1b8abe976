package app.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.PowerManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.telteno.browser.AddBookmarkPage;
import com.telteno.browser.BrowserActivity;
import com.telteno.browser.BrowserPreferencesPage;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.web.HttpAuthHandler;
import com.telteno.ms.web.WebChromeClient;
import com.telteno.ms.web.WebView;

/**
 * The built-in browser's controller: it owns the tabs, opens, shows and closes them, answers the
 * tabs' page events and the menu, and keeps the screen (ui) up to date.
 */
public final class ToolbarSettings {
    final BrowserActivity activity;
    final Context context;
    /** The application context, for work that outlives the screen. */
    final Context appContext;
    final TabList tabList = new TabList();
    final AppSettings settings;
    final WebViewMessageHandler handler;
    final WebViewFactory webViewFactory;
    private final UrlIntentHandler urlIntentHandler;
    final PowerManager.WakeLock wakeLock;
    /** Set while the options menu is open: a link followed then opens in a new tab. */
    boolean menuDown;
    BaseToolbarController ui;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private int originalOrientation;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<String[]> filePathCallback;

    private final NetworkStateMonitor networkMonitor;

    public ToolbarSettings(BrowserActivity activity) {
        this.activity = activity;
        this.context = activity;
        this.appContext = activity.getApplicationContext();
        this.settings = AppSettings.getInstance(activity);
        this.handler = new WebViewMessageHandler(this);
        this.webViewFactory = new WebViewFactory(activity);
        this.urlIntentHandler = new UrlIntentHandler(this);
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Browser:tabs");
        this.networkMonitor = new NetworkStateMonitor(activity, this);
    }

    // ---- the activity's life

    /** The browser is in front: pages run, and network changes reach the web views. */
    public final void onResume() {
        activity.registerReceiver(networkMonitor.receiver, networkMonitor.filter);
        WebView view = getCurrentWebView();
        if (view != null) {
            view.onResume();
            view.resumeTimers();
        }
    }

    public final void onPause() {
        WebView view = getCurrentWebView();
        if (view != null) {
            view.onPause();
            view.pauseTimers();
        }
        activity.unregisterReceiver(networkMonitor.receiver);
    }

    /** The browser ends: every tab is closed and its web view freed. */
    public final void onDestroy() {
        for (BrowserTab tab : new java.util.ArrayList<BrowserTab>(tabList.tabs)) {
            tab.destroy();
        }
        tabList.tabs.clear();
        tabList.currentIndex = -1;
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public final void setMenuDown(boolean down) {
        menuDown = down;
    }

    public final void onConfigurationChanged() {
        if (ui != null) {
            ui.onLayoutChanged();
        }
    }

    /**
     * The context menu of a link or image in the page: open it in a new tab, in the background,
     * copy or save it.
     */
    public final void onCreateContextMenu(ContextMenu menu, View view) {
        BrowserTab tab = getCurrentTab();
        if (tab == null || tab.webView == null || !(view instanceof android.webkit.WebView)) {
            return;
        }
        android.webkit.WebView.HitTestResult result = ((android.webkit.WebView) view).getHitTestResult();
        final String extra = result == null ? null : result.getExtra();
        if (extra == null) {
            return;
        }
        int type = result.getType();
        if (type == android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE
                || type == android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle(extra);
            menu.add(0, R.id.open_newtab_context_menu_id, 0, R.string.open_in_new_tab)
                    .setOnMenuItemClickListener(new NewTabMenuItemListener(this, tab.webView.getProvider()));
            menu.add(0, R.id.open_context_menu_id, 0, R.string.open_in_background)
                    .setOnMenuItemClickListener(new OpenLinkMenuItemListener(this, extra));
            menu.add(0, R.id.copy_link_context_menu_id, 0, R.string.copy_link)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            copyLink(extra);
                            return true;
                        }
                    });
            menu.add(0, R.id.save_link_context_menu_id, 0, R.string.save_link)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Dispatcher.startDownload(activity, extra, null, null, null);
                            return true;
                        }
                    });
        } else if (type == android.webkit.WebView.HitTestResult.IMAGE_TYPE) {
            menu.setHeaderTitle(extra);
            menu.add(0, R.id.view_image_context_menu_id, 0, R.string.view_image)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            openTab(extra, false, true, true, getCurrentTab());
                            return true;
                        }
                    });
            menu.add(0, R.id.set_wallpaper_context_menu_id, 0, R.string.set_as_wallpaper)
                    .setOnMenuItemClickListener(new WallpaperSetterTask(activity, extra));
        }
    }

    final TabList getTabs() {
        return tabList;
    }

    public final TabList getTabList() {
        return tabList;
    }

    public final BrowserTab getCurrentTab() {
        return tabList.getCurrentTab();
    }

    public final BrowserWebView getCurrentWebView() {
        BrowserTab tab = getCurrentTab();
        return tab == null ? null : tab.webView;
    }

    final WebView getWebView() {
        return getCurrentWebView();
    }

    final SessionController getCurrentSession() {
        return new SessionController(getCurrentTab());
    }

    final WebViewManager getWebViewManager() {
        return WebViewManager.getInstance();
    }

    final BrowserActivity getActivity() {
        return activity;
    }

    // ---- opening and closing tabs

    private BrowserTab createTab(boolean incognito, BrowserTab parent) {
        if (tabList.tabs.size() >= tabList.maxTabs) {
            return null;
        }
        BrowserTab tab = new BrowserTab(new ViewContext(activity), webViewFactory.createWebView(incognito));
        tab.controller = this;
        tab.tabManager = this;
        tab.listener = this;
        tab.parentTab = parent;
        tab.webView.setOnCreateContextMenuListener(activity);
        tabList.tabs.add(tab);
        if (ui != null) {
            ui.onTabListChanged(tabList.tabs);
            ui.onTabAdded(tab);
        }
        return tab;
    }

    /** Loads the address in the current tab, or in a new one when there is none. */
    public final void openUrl(String url) {
        BrowserTab tab = getCurrentTab();
        if (tab == null) {
            openTab(url, false, true, false, null);
        } else {
            loadUrl(tab, url);
        }
    }

    final BrowserTab openUrl(String url, boolean incognito, boolean foreground, boolean fromLink, BrowserTab parent) {
        return openTab(url, incognito, foreground, fromLink, parent);
    }

    final BrowserTab openInTab(String url, boolean incognito, boolean foreground, boolean fromLink, BrowserTab parent) {
        return openTab(url, incognito, foreground, fromLink, parent);
    }

    /**
     * Opens the address in a new tab, in front of the others when foreground is set. A tab opened
     * from a link remembers the tab it came from.
     */
    public final BrowserTab openTab(String url, boolean incognito, boolean foreground, boolean fromLink, BrowserTab parent) {
        BrowserTab tab = createTab(incognito, fromLink ? parent : null);
        if (tab == null) {
            Toast.makeText(activity, R.string.too_many_windows_dialog_message, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (url != null) {
            tab.pending = true;
            loadUrl(tab, url);
        }
        if (foreground || getCurrentTab() == null) {
            switchToTab(tab);
        }
        return tab;
    }

    final BrowserTab openTab(String url, boolean incognito) {
        return openTab(url, incognito, true, false, null);
    }

    /** Opens an empty tab for a window the page asked for. */
    final BrowserTab openTab(BrowserTab parent) {
        return openTab(null, parent.incognito, true, true, parent);
    }

    public final BrowserTab openNewTab() {
        return openTab(settings.getHomePage(), false);
    }

    final BrowserTab openPrivateTab() {
        return openTab(settings.getHomePage(), true);
    }

    private void loadUrl(BrowserTab tab, String url) {
        tab.webView.loading = true;
        tab.webView.loadUrl(EngineHolder.getInstance().engine.safeSearch(url));
    }

    /**
     * Closes the tab; when it was the current one, its parent or its neighbour becomes current.
     */
    final void closeTab(BrowserTab tab) {
        int index = tabList.tabs.indexOf(tab);
        if (index < 0) {
            return;
        }
        BrowserTab current = getCurrentTab();
        boolean wasCurrent = tab == current;
        tabList.tabs.remove(index);
        for (BrowserTab other : tabList.tabs) {
            if (other.parentTab == tab) {
                other.parentTab = null;
            }
        }
        if (ui != null) {
            ui.onTabRemoved(tab);
        }
        tab.destroy();
        if (wasCurrent) {
            tabList.currentIndex = -1;
            BrowserTab next = tab.parentTab != null && tabList.tabs.contains(tab.parentTab) ? tab.parentTab
                    : tabList.tabs.isEmpty() ? null : tabList.tabs.get(Math.max(0, Math.min(index, tabList.tabs.size()) - 1));
            if (next != null) {
                switchToTab(next);
            } else {
                activity.finish();
            }
        } else {
            tabList.currentIndex = tabList.tabs.indexOf(current);
        }
        if (ui != null) {
            ui.onTabListChanged(tabList.tabs);
        }
    }

    final void closeCurrentTab() {
        BrowserTab tab = getCurrentTab();
        if (tab != null) {
            closeTab(tab);
        }
    }

    public final void closeAllTabs() {
        for (BrowserTab tab : new java.util.ArrayList<BrowserTab>(tabList.tabs)) {
            if (tab != getCurrentTab()) {
                closeTab(tab);
            }
        }
    }

    final void removeTab(BrowserTab tab) {
        closeTab(tab);
    }

    /**
     * Makes the tab the current one and shows it.
     */
    final boolean switchToTab(BrowserTab tab) {
        if (tab == null || !tabList.tabs.contains(tab)) {
            return false;
        }
        BrowserTab current = getCurrentTab();
        if (current != null && current != tab) {
            current.inForeground = false;
            current.active = false;
            current.ready = false;
        }
        tabList.setCurrentTab(tab);
        tab.inForeground = true;
        tab.active = true;
        tab.ready = true;
        if (ui != null) {
            ui.showTab(tab);
        }
        return true;
    }

    final boolean showTab(BrowserTab tab) {
        return switchToTab(tab);
    }

    // ---- menus and actions

    final void handleAction(TabSession.MenuItemKind kind) {
        openMenuItem(kind);
    }

    /** Opens the bookmarks page (adding the current page) or the history of the tab. */
    final void openMenuItem(TabSession.MenuItemKind kind) {
        BrowserTab tab = getCurrentTab();
        if (kind == TabSession.MenuItemKind.Bookmarks) {
            Intent intent = new Intent(activity, AddBookmarkPage.class);
            if (tab != null) {
                intent.putExtra("url", tab.getUrl());
                intent.putExtra("title", tab.getTitle());
            }
            activity.startActivity(intent);
        } else if (tab != null && tab.webView != null && tab.webView.canGoBack()) {
            tab.webView.goBack();
        }
    }

    public final void inflateMenu(BrowserTab tab, Menu menu) {
        MenuItem back = menu.findItem(R.id.back_menu_id);
        if (back != null) {
            back.setEnabled(tab != null && tab.webView != null && tab.webView.canGoBack());
        }
        MenuItem forward = menu.findItem(R.id.forward_menu_id);
        if (forward != null) {
            forward.setEnabled(tab != null && tab.webView != null && tab.webView.canGoForward());
        }
    }

    public final boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();
        BrowserTab tab = getCurrentTab();
        if (id == R.id.new_tab_menu_id) {
            openNewTab();
        } else if (id == R.id.incognito_menu_id) {
            openPrivateTab();
        } else if (id == R.id.bookmarks_menu_id) {
            openMenuItem(TabSession.MenuItemKind.Bookmarks);
        } else if (id == R.id.back_menu_id) {
            if (tab != null && tab.webView.canGoBack()) {
                tab.webView.goBack();
            }
        } else if (id == R.id.forward_menu_id) {
            if (tab != null && tab.webView.canGoForward()) {
                tab.webView.goForward();
            }
        } else if (id == R.id.refresh_menu_id) {
            refresh();
        } else if (id == R.id.share_menu_id) {
            share();
        } else if (id == R.id.close_menu_id) {
            closeCurrentTab();
        } else if (id == R.id.settings_menu_id) {
            openSettings();
        } else {
            return false;
        }
        return true;
    }

    final boolean onMenuItemSelected(MenuItem item) {
        return handleMenuItem(item);
    }

    /** Keeps the screen from redrawing while a tab is added. */
    final void setBusy(boolean busy) {
        if (ui != null) {
            ui.setBusy(busy);
        }
    }

    final void openSettings() {
        activity.startActivity(new Intent(activity, BrowserPreferencesPage.class));
    }

    final void openDownloads() {
        activity.startActivity(new Intent(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS));
    }

    final void zoomIn() {
        WebView view = getCurrentWebView();
        if (view != null) {
            view.zoomIn();
        }
    }

    final void share() {
        BrowserTab tab = getCurrentTab();
        if (tab == null || tab.getUrl() == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, tab.getUrl());
        send.putExtra(Intent.EXTRA_SUBJECT, tab.getTitle());
        activity.startActivity(Intent.createChooser(send, null));
    }

    /**
     * Switches the current page's site between the mobile and the desktop version and reloads it.
     */
    final void toggleDesktopMode() {
        BrowserTab tab = getCurrentTab();
        if (tab == null || tab.getKey() == null) {
            return;
        }
        WebViewManager manager = getWebViewManager();
        String key = tab.getKey();
        if (manager.desktopSites.remove(key) == null) {
            manager.desktopSites.put(key, Boolean.TRUE);
        }
        tab.value = manager.desktopSites.get(key) != null;
        update(key, tab.value);
        tab.webView.reloadPage();
    }

    final void refresh() {
        BrowserTab tab = getCurrentTab();
        if (tab != null && tab.webView != null) {
            tab.webView.reloadPage();
        }
    }

    final void copyLink(String url) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
    }

    /** A link opened another app: a tab that was opened only for it is closed again. */
    final void onExternalAppLaunched() {
        BrowserTab tab = getCurrentTab();
        if (tab != null && tab.webView != null && tab.webView.getUrl() == null && tab.parentTab != null) {
            closeTab(tab);
        }
    }

    // ---- the URL bar

    final void onStopClicked() {
        BrowserTab tab = getCurrentTab();
        if (tab != null && tab.webView != null) {
            tab.webView.stop();
            BrowserTab.finishLoading(tab);
            onTabUpdated(tab);
        }
    }

    final void onIconClicked() {
        if (ui != null) {
            ui.editUrl();
        }
    }

    final boolean isVoiceAvailable() {
        Intent voice = new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        return activity.getPackageManager().resolveActivity(voice, 0) != null;
    }

    final void onVoiceClicked() {
        Intent voice = new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        voice.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL, android.speech.RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        activity.startActivityForResult(voice, BrowserActivity.VOICE_REQUEST);
    }

    // ---- page events of the tabs

    final void onPageStarted(BrowserTab tab, WebView webView, Bitmap favicon) {
        tab.pending = false;
        tab.inPageLoad = true;
        if (tab.webView != null) {
            tab.webView.loading = true;
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire(10 * 60 * 1000L);
        }
        onTabUpdated(tab);
    }

    final void onPageFinished(BrowserTab tab) {
        boolean stillLoading = false;
        for (BrowserTab other : tabList.tabs) {
            stillLoading |= other.inPageLoad;
        }
        if (!stillLoading && wakeLock.isHeld()) {
            handler.sendEmptyMessage(107);
        }
        onTabUpdated(tab);
    }

    final void onProgressChanged(BrowserTab tab) {
        if (ui != null && tab.inForeground) {
            ui.onProgressChanged(tab);
        }
    }

    final void onReceivedTitle(BrowserTab tab, String title) {
        onTabUpdated(tab);
    }

    final void onFavicon(BrowserTab tab, WebView view, Bitmap icon) {
        onTabUpdated(tab);
    }

    final void onHistoryUpdated(BrowserTab tab) {
        onTabUpdated(tab);
    }

    final void onTabUpdated(BrowserTab tab) {
        if (ui != null && tab.inForeground) {
            ui.onTabUpdated(tab);
        }
    }

    final void onUrlChanged(String url, boolean fromPage) {
        if (ui != null) {
            ui.setUrl(url);
        }
    }

    /** The per-site settings of key changed: tabs showing that site get them again. */
    final void update(String key, boolean desktop) {
        String userAgent = desktop ? BrowserActivity.DESKTOP_USER_AGENT : getWebViewManager().getAppSettings().userAgent;
        for (BrowserTab tab : tabList.tabs) {
            if (tab.webView != null && key != null && key.equals(tab.getKey())) {
                tab.value = desktop;
                tab.webView.getSettings().setUserAgentString(userAgent);
            }
        }
    }

    final void onDownloadRequested(BrowserTab tab, String url, String userAgent, String contentDisposition, String mimeType) {
        Dispatcher.startDownload(activity, url, userAgent, contentDisposition, mimeType);
        Toast.makeText(activity, R.string.download_pending, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the user for the credentials of an HTTP authentication request.
     */
    final void onHttpAuth(BrowserTab tab, WebView webView, final HttpAuthHandler handler, final String host, final String realm) {
        String[] saved = webView.getHttpAuthUsernamePassword(host, realm);
        if (handler.useHttpAuthUsernamePassword() && saved != null && saved.length == 2 && saved[0] != null) {
            handler.proceed(saved[0], saved[1]);
            return;
        }
        final WebView view = webView;
        new PasswordDialog(activity, host, realm, new PasswordDialog.Listener() {
            @Override
            public void onSignIn(String username, String password) {
                view.setHttpAuthUsernamePassword(host, realm, username, password);
                handler.proceed(username, password);
            }

            @Override
            public void onCancel() {
                handler.cancel();
            }
        }).show();
    }

    /** Links to other apps (tel:, intent:, market) leave the browser. */
    final boolean shouldOverride(BrowserTab tab, WebView webView, String url) {
        return urlIntentHandler.shouldOverrideUrl(tab, webView, url);
    }

    final boolean handleKey(KeyEvent event) {
        return false;
    }

    /** A key the page did not use: back goes back in the tab's history. */
    final boolean handleUnhandledKey(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return goBack();
        }
        return false;
    }

    /** Goes back in the current tab, or to the tab it was opened from; false when neither is possible. */
    public final boolean goBack() {
        BrowserTab tab = getCurrentTab();
        if (tab == null) {
            return false;
        }
        if (customView != null) {
            hideCustomView();
            return true;
        }
        if (tab.webView != null && tab.webView.canGoBack()) {
            tab.webView.goBack();
            return true;
        }
        if (tab.parentTab != null) {
            BrowserTab parent = tab.parentTab;
            closeTab(tab);
            switchToTab(parent);
            return true;
        }
        return false;
    }

    final void showCustomView(BrowserTab tab, View view, int orientation, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        originalOrientation = activity.getRequestedOrientation();
        if (ui != null) {
            ui.showCustomView(view);
        }
        activity.setRequestedOrientation(orientation);
    }

    final void hideCustomView() {
        if (customView == null) {
            return;
        }
        if (ui != null) {
            ui.hideCustomView(customView);
        }
        customView = null;
        activity.setRequestedOrientation(originalOrientation);
        if (customViewCallback != null) {
            customViewCallback.onViewHidden();
            customViewCallback = null;
        }
    }

    final void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
        }
        uploadMessage = callback;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
        activity.startActivityForResult(Intent.createChooser(pick, null), BrowserActivity.FILE_REQUEST);
    }

    final void showFileChooser(ValueCallback<String[]> callback) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(pick, null), BrowserActivity.FILE_REQUEST);
    }

    /** The chosen file of the last chooser, or null when the user cancelled. */
    public final void onFileChosen(Uri uri) {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(uri);
            uploadMessage = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri == null ? null : new String[]{uri.toString()});
            filePathCallback = null;
        }
    }

    final void attachSubWindow(BrowserTab tab) {
        if (ui != null && tab.subWindow != null) {
            ui.attachSubWindow(tab.subWindow.getViewGroup());
        }
    }

    final Bitmap getDefaultVideoPoster() {
        return null;
    }

    final View getVideoLoadingProgressView() {
        return new android.widget.ProgressBar(activity);
    }

    final boolean shouldShowErrorConsole() {
        return settings.preferences.getBoolean("javascript_console", false);
    }

    final boolean isLoadingIndicatorEnabled() {
        return true;
    }

    /** After an automatic login the tab is shown again as it is now. */
    final void restoreTab(BrowserTab tab) {
        onTabUpdated(tab);
    }

    final void showLoginPrompt(BrowserTab tab) {
        if (ui != null && tab.inForeground) {
            ui.showAutoLogin(tab);
        }
    }

    final void onLoginCleared(BrowserTab tab) {
        if (ui != null && tab.inForeground) {
            ui.hideAutoLogin();
        }
    }

    /** A tab waits for a login: its page is paused. */
    final void pause(BrowserTab tab) {
        tab.paused = true;
        if (tab.webView != null) {
            tab.webView.pausePlayback();
        }
        showLoginPrompt(tab);
    }

    final void resume(BrowserTab tab) {
        tab.paused = false;
        if (tab.webView != null) {
            tab.webView.resumePlayback();
        }
        onLoginCleared(tab);
    }
}
