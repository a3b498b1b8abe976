package app.core;

/**
 * Host of the quick controls' menu.
 */
final class TabAnimationHost {
    private TabAnimationHost() {
    }

    /**
     * The menu's owner: asked before the menu closes, and told when it opens.
     */
    interface MenuController {
        /** Prepares the buttons for showing; true lets the menu go on. */
        boolean consumeClose();

        void onOpen();
    }
}
