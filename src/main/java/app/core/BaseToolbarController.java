package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.web.WebView;

import java.util.ArrayList;

/**
 * The browser's screen: the title bar with the URL bar over the current tab's page. The phone
 * (BrowserUiController) and large-screen (ToolbarController) screens build on it.
 */
public abstract class BaseToolbarController {
    final BrowserActivity activity;
    /** The browser's controller. */
    final ToolbarSettings tabList;
    /** The open tabs. */
    final TabList tabManager;
    final ToolbarContainer container;
    /** The URL bar of the title bar. */
    final UrlBarBase ui;
    final FrameLayout contentView;
    private final FrameLayout fullscreenView;
    private final ProgressBar progressBar;
    /** Set while the quick controls replace the title bar. */
    boolean showing;
    BrowserTab currentTab;
    final Drawable defaultFavicon;
    private boolean busy;
    private RadialMenuView quickControls;

    BaseToolbarController(BrowserActivity activity, ToolbarSettings controller) {
        this.activity = activity;
        this.tabList = controller;
        this.tabManager = controller.getTabList();
        View root = LayoutInflater.from(activity).inflate(R.layout.browser_main, null);
        activity.setContentView(root);
        ViewGroup titleHolder = (ViewGroup) root.findViewById(R.id.title_bar_holder);
        container = (ToolbarContainer) LayoutInflater.from(activity).inflate(
                activity.isLargeScreen() ? R.layout.title_bar_large : R.layout.title_bar, titleHolder, false);
        titleHolder.addView(container);
        container.views.setControllers(controller, this);
        ui = container.views;
        contentView = (FrameLayout) root.findViewById(R.id.main_content);
        fullscreenView = (FrameLayout) root.findViewById(R.id.fullscreen_custom_content);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);
        defaultFavicon = activity.getResources().getDrawable(R.drawable.app_web_browser_sm);
        controller.ui = this;
    }

    // ---- tabs

    /** Puts the tab's view in the content area. */
    void showTab(BrowserTab tab) {
        if (currentTab != null && currentTab != tab && currentTab.containerView != null) {
            contentView.removeView(currentTab.containerView);
            if (currentTab.webView != null) {
                currentTab.webView.onPause();
            }
        }
        currentTab = tab;
        View view = tab.getContainerView();
        if (view.getParent() != contentView) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            contentView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (tab.webView != null) {
            tab.webView.onResume();
        }
        onTabSelected(tab);
    }

    void onTabSelected(BrowserTab tab) {
        onTabUpdated(tab);
        updateNavigationButtons(tab);
    }

    /** A new tab joined the open tabs; the list change came first. */
    void onTabAdded(BrowserTab tab) {
    }

    /** The open tabs changed: one was opened or closed. */
    void onTabListChanged(ArrayList<BrowserTab> tabs) {
    }

    void onTabRemoved(BrowserTab tab) {
        if (tab.containerView != null) {
            contentView.removeView(tab.containerView);
        }
        if (tab == currentTab) {
            currentTab = null;
        }
    }

    /** A menu item opened a page in the tab. */
    void onTabAttached(TabSession.MenuItemKind kind, Bundle state) {
        if (currentTab != null) {
            onTabUpdated(currentTab);
        }
    }

    void onTabUpdated(BrowserTab tab) {
        if (tab != currentTab) {
            return;
        }
        container.views.onTabUpdated(tab);
        onTitleChanged(tab);
        onFaviconChanged(tab);
        onProgressChanged(tab);
        updateNavigationButtons(tab);
        if (container.accountView != null) {
            container.accountView.bindState(tab, false);
        }
    }

    void onTitleChanged(BrowserTab tab) {
        activity.setTitle(tab.getTitle() == null ? "" : tab.getTitle());
    }

    void onFaviconChanged(BrowserTab tab) {
        Bitmap favicon = tab.getFavicon();
        if (activity.getActionBar() != null) {
            activity.getActionBar().setIcon(favicon == null ? defaultFavicon
                    : new BitmapDrawable(activity.getResources(), favicon));
        }
    }

    void onProgressChanged(BrowserTab tab) {
        if (tab != currentTab) {
            return;
        }
        int progress = tab.pageLoadProgress;
        progressBar.setProgress(progress);
        progressBar.setVisibility(tab.inPageLoad && progress < 100 ? View.VISIBLE : View.GONE);
    }

    protected void updateNavigationButtons(BrowserTab tab) {
    }

    /** The user chose an address: it is loaded in the current tab. */
    void onUrlSelected(String url) {
        tabList.openUrl(UrlPatterns.normalizeUrl(url));
    }

    final void setUrl(String url) {
        container.views.setUrlText(url);
    }

    final void editUrl() {
        container.views.urlEdit.requestFocus();
    }

    final WebView getCurrentWebView() {
        return currentTab == null ? null : currentTab.webView;
    }

    final void requestFocus() {
        WebView view = getCurrentWebView();
        if (view != null) {
            view.requestFocus();
        }
    }

    final void setBusy(boolean busy) {
        this.busy = busy;
        contentView.setEnabled(!busy);
    }

    // ---- title bar

    /**
     * Shows the title bar, for editing when edit is set.
     */
    void setToolbarState(boolean show, boolean edit) {
        container.setShown(show || !showing);
        if (edit) {
            editUrl();
        }
    }

    final boolean isEditing() {
        return container.views.isEditingUrl();
    }

    final void stopEditing() {
        container.views.dismissInput();
    }

    final int getTitleBarWidth() {
        return container.getWidth();
    }

    final void hideTitleBar() {
        container.setShown(false);
    }

    final void showTitleBar(boolean animate, boolean edit) {
        container.setShown(true);
        if (animate) {
            container.setTranslationY(-container.getHeight());
            container.animate().translationY(0f).start();
        }
        if (edit) {
            editUrl();
        }
    }

    final void revealTitleBar() {
        showTitleBar(false, false);
    }

    void hideTabs() {
        container.setShown(!showing);
    }

    final void restoreTabs() {
        if (currentTab != null) {
            showTab(currentTab);
        }
    }

    /**
     * Turns the quick controls on or off: with them on, the title bar is hidden and a round menu
     * at the screen's edge replaces it.
     */
    void onVisibilityChanged(boolean quickControls) {
        showing = quickControls;
        container.setShown(!quickControls);
        if (quickControls && this.quickControls == null) {
            this.quickControls = new RadialMenuView(activity);
            contentView.addView(this.quickControls);
        } else if (!quickControls && this.quickControls != null) {
            contentView.removeView(this.quickControls);
            this.quickControls = null;
        }
    }

    final RadialMenuView getQuickControls() {
        if (quickControls == null) {
            quickControls = new RadialMenuView(activity);
        }
        return quickControls;
    }

    void onReset() {
        stopEditing();
        container.setShown(!showing);
    }

    void onLayoutChanged() {
        container.requestLayout();
    }

    final void dismissMenu(boolean animate, boolean hide) {
        activity.closeOptionsMenu();
        if (hide && showing) {
            container.setShown(false);
        }
    }

    final void onMenuOpen() {
        tabList.menuDown = true;
    }

    /** The layer of a site icon, with the default icon for a page that has none. */
    final Drawable getFaviconDrawable(Bitmap icon) {
        return icon == null ? defaultFavicon : new BitmapDrawable(activity.getResources(), icon);
    }

    // ---- views over the page

    final void showCustomView(View view) {
        fullscreenView.addView(view);
        fullscreenView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    final void hideCustomView(View view) {
        fullscreenView.removeView(view);
        fullscreenView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    final void attachSubWindow(View view) {
        if (currentTab != null && currentTab.containerView != null && view.getParent() == null) {
            ((ViewGroup) currentTab.containerView).addView(view);
        }
    }

    final void showAutoLogin(BrowserTab tab) {
        if (container.accountView != null) {
            container.accountView.bindState(tab, true);
        }
    }

    final void hideAutoLogin() {
        container.hideAccount(true);
    }
}
