package app.core;

/**
 * Host of the quick controls' menu.
 */
final class TabAnimationHost {
    /** The menu's own items, one per slot. */
    java.util.ArrayList<TabAnimationItem> tabItems = new java.util.ArrayList<TabAnimationItem>();
    /** The items shown in the slots now: the menu's own, or an opened item among its sub-items. */
    java.util.ArrayList<TabAnimationItem> displayItems = new java.util.ArrayList<TabAnimationItem>();

    private TabAnimationHost() {
    }

    /** Shows the items of displayItems, each moved by its offset, and hides the menu's others. */
    void layoutItems() {
        for (TabAnimationItem tabItem : tabItems) {
            if (!displayItems.contains(tabItem)) {
                tabItem.view.setVisibility(android.view.View.GONE);
            }
        }
        for (TabAnimationItem displayItem : displayItems) {
            displayItem.view.setVisibility(android.view.View.VISIBLE);
            displayItem.view.setTranslationX(displayItem.offset);
        }
    }

    /** Fades the item's view in; the listener hears when it ends. */
    void animateItem(TabAnimationItem item, android.animation.Animator.AnimatorListener listener) {
        android.animation.ObjectAnimator animator =
                android.animation.ObjectAnimator.ofFloat(item.view, android.view.View.ALPHA, 0f, 1f);
        animator.addListener(listener);
        animator.start();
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
