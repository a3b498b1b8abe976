package app.core;

/**
 * Told when the user picks a tab in the quick controls' tab list.
 */
interface TabListener {
    void onTabClicked(BrowserTab tab);
}
