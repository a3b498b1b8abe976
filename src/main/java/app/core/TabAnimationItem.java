package app.core;

import android.view.View;

/**
 * One button of the quick controls: its view, whether it is on, and the view it opens (content).
 */
final class TabAnimationItem {
    final View view;
    boolean enabled;
    View content;
    /** How far the item is moved from its slot while it animates. */
    float offset;
    /** The items shown in the other slots while this one is open. */
    java.util.ArrayList<TabAnimationItem> subItems = new java.util.ArrayList<TabAnimationItem>();

    TabAnimationItem(View view) {
        this.view = view;
    }
}
