package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the growth of a new tab's view: the strip selects the current tab again.
 */
final class TabAnimationListener extends AnimatorListenerAdapter {
    private final TabStripView strip;
    private final BrowserTab tab;
    private final TabStripView.TabView view;

    TabAnimationListener(TabStripView strip, BrowserTab tab, TabStripView.TabView view) {
        this.strip = strip;
        this.tab = tab;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setScaleX(1f);
        strip.tabStrip.setSelectedIndex(strip.tabList.currentIndex);
    }
}
