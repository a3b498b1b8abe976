package app.core;

import android.view.View;

/**
 * One button of the quick controls: its view, whether it is on, and the view it opens (content).
 */
final class TabAnimationItem {
    final View view;
    boolean enabled;
    View content;

    TabAnimationItem(View view) {
        this.view = view;
    }
}
