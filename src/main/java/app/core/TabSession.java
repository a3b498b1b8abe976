package app.core;

/**
 * Kinds of browser pages opened from menus outside the web page.
 */
final class TabSession {
    private TabSession() {
    }

    enum MenuItemKind {
        Bookmarks,
        History
    }
}
