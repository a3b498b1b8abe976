package app.core;

/**
 * Maps a tab's navigation state (BrowserTab.NavigationState, counted from 1) to the step taken
 * when a page finishes: 1 keeps loading, 2 restores the address of the page before a redirect,
 * 0 does nothing.
 */
final class NavigationStateMap {
    static final int[] VALUES = {0, 1, 0, 2};

    private NavigationStateMap() {
    }
}
