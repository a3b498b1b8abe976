package app.core;

import java.util.ArrayList;

/**
 * The open tabs of the browser, in display order, and which one is current.
 */
public final class TabList {
    /** The most tabs the browser keeps open. */
    static final int MAX_TABS = 16;

    final ArrayList<BrowserTab> tabs = new ArrayList<BrowserTab>();
    /** Index of the current tab in tabs, -1 when there is none. */
    int currentIndex = -1;
    final int maxTabs = MAX_TABS;

    /**
     * Told when a tab's picture is out of date.
     */
    interface Listener {
        void onItemInvalidated(BrowserTab item);
    }

    final BrowserTab getCurrentTab() {
        return currentIndex >= 0 && currentIndex < tabs.size() ? tabs.get(currentIndex) : null;
    }

    final void setCurrentTab(BrowserTab tab) {
        currentIndex = tabs.indexOf(tab);
    }
}
