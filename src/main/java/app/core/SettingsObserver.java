/*
 * On each content change, walks every tab in the owner's tab list and passes that tab's key and
 * value to the tab's listener. Change callbacks are delivered through the handler given to the
 * constructor.
 */
package app.core;

import android.database.ContentObserver;

final class SettingsObserver extends ContentObserver {

    private ToolbarSettings owner;

    SettingsObserver(ToolbarSettings owner, WebViewMessageHandler h) {
        super(h);
        this.owner = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // The tab count is read once, before the loop starts.
        int size = owner.tabList.tabs.size();
        for (int i = 0; i < size; i++) {
            TabList tabList = owner.tabList;
            BrowserTab tab;
            if (i >= 0 && i < tabList.tabs.size()) {
                tab = tabList.tabs.get(i);
            } else {
                tab = null;
            }
            tab.listener.update(tab.getKey(), tab.value);
        }
    }

}
