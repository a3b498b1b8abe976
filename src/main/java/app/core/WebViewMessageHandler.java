/*
 * Handler that turns numbered messages into browser actions on a ToolbarSettings object. The
 * actions are opening or refreshing a URL, releasing a held wake lock and stopping loading in
 * every tab, closing a tab, opening bookmarks, and acting on a context-menu choice for a link or
 * image. Each case returns right after its action, and unknown codes do nothing. Context-menu
 * messages carry url and src in their data bundle and the originating web view in a map in obj.
 * They act only while that view is still the current session's web view.
 */
package app.core;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.web.IWebViewProvider;
import com.telteno.ms.web.WebView;

import java.util.HashMap;

final class WebViewMessageHandler extends Handler {
    private ToolbarSettings browser;
    WebViewMessageHandler(ToolbarSettings browser) {
        super();
        this.browser = browser;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // obj must hold the String URL to open.
            case 1001:
                String str = (String) msg.obj;
                browser.openUrl(str);
                return;
            case 1002:
                browser.refresh();
                return;
            // Acts only while a wake lock is held: it releases the lock and stops loading in both
            // the main and secondary views of every tab. With no lock, or a lock not held, nothing
            // happens.
            case 107:
                if (browser.wakeLock == null || !browser.wakeLock.isHeld()) {
                    return;
                }
                browser.wakeLock.release();
                for (BrowserTab tab : browser.tabList.tabs) {
                    WebView webView = tab.mainView;
                    if (webView != null) {
                        webView.stopLoading();
                    }
                    webView = tab.secondaryView;
                    if (webView != null) {
                        webView.stopLoading();
                    }
                }
                return;
            // obj carries the tab to close; a null tab is ignored.
            case 108:
                BrowserTab tab2 = (BrowserTab) msg.obj;
                if (tab2 != null) {
                    browser.removeTab(tab2);
                    return;
                }
                return;
            case 201:
                browser.openMenuItem(TabSession.MenuItemKind.Bookmarks);
                return;
            case 102: {
                String linkUrl = (String) msg.getData().get("url");
                msg.getData().get("title");
                String srcUrl = (String) msg.getData().get("src");
                String url = linkUrl;
                // fall back to the image source when there is no link
                if ("".equals(url)) {
                    url = srcUrl;
                }
                // Only an empty link falls back to src; a null link stays null. Either way, an
                // empty or null result stops here.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                final IWebViewProvider view = (IWebViewProvider) ((HashMap) msg.obj).get("webview");
                // Choices from a view that is no longer the current session's web view are
                // dropped; the check compares by identity.
                if (browser.getCurrentSession().getWebView() != view) {
                    return;
                }
                switch (msg.arg1) {
                    case R.id.open_context_menu_id:
                        browser.openUrl(url);
                        return;
                    case R.id.open_newtab_context_menu_id: {
                        TabList tabList = browser.tabList;
                        int index = tabList.currentIndex;
                        BrowserTab selectedTab;
                        // An out-of-range current index counts as no selected tab, so the new tab
                        // is not incognito. Otherwise it inherits incognito mode from the selected
                        // tab.
                        if (index >= 0 && index < tabList.tabs.size()) {
                            selectedTab = tabList.tabs.get(index);
                        } else {
                            selectedTab = null;
                        }
                        // open_in_background defaults to false, so new tabs open in the foreground
                        // unless that preference is set.
                        boolean foreground = !browser.settings.preferences.getBoolean("open_in_background", false);
                        browser.openInTab(url, selectedTab != null && selectedTab.isIncognito(), foreground, true, selectedTab);
                        return;
                    }
                    case R.id.save_link_context_menu_id:
                    // Save-link and download both start a download of the URL with the view's user
                    // agent, passing null for the two remaining arguments.
                    case R.id.download_context_menu_id: {
                        BrowserActivity activity = browser.activity;
                        String userAgent = view.getSettings().getUserAgentString();
                        view.isPrivateBrowsingEnabled();
                        Dispatcher.startDownload(activity, url, userAgent, null, null);
                        return;
                    }
                    case R.id.copy_link_context_menu_id:
                        browser.copyLink(url);
                        return;
                    // View-image opens the image source itself, even when a link URL was present.
                    case R.id.view_image_context_menu_id:
                        browser.openUrl(srcUrl);
                        return;
                    default:
                        return;
                }
            }
            default:
                return;
        }
    }
}
