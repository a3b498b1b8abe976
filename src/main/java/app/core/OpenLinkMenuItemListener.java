/*
 * Opens a stored URL from a context menu, carrying over the incognito state of the host's current
 * tab.
 */
package app.core;

import android.view.MenuItem;

/**
 * Listener for {@code Open Link} menu item, which opens the link from the current tab.
 * */
final class OpenLinkMenuItemListener implements MenuItem.OnMenuItemClickListener {
    private ToolbarSettings host;
    private String url;

    OpenLinkMenuItemListener(final ToolbarSettings host, final String url) {
        super();
        this.host = host;
        this.url = url;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem item) {
        BrowserTab currentTab = null;
        final TabList page = host.tabList;
        // An index outside the tab list, such as -1, leaves currentTab null, so openUrl gets false
        // for incognito and null for the tab.
        int currentPageIndex = page.currentIndex;
        if (currentPageIndex >= 0 && currentPageIndex < page.tabs.size()) {
            currentTab = page.tabs.get(currentPageIndex);
        }

        // The third argument is true unless the open_in_background preference is set, and that
        // preference counts as false when it is missing.
        host.openUrl(url,
                currentTab != null && currentTab.isIncognito(),
                !host.settings.preferences.getBoolean("open_in_background", false),
                true,
                currentTab);
        return true;
    }
}
