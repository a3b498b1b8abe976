package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the fading of a closed tab's view: the view leaves the strip.
 */
final class TabRemoveListener extends AnimatorListenerAdapter {
    private final TabStripView strip;
    private final TabStripView.TabView view;
    private final BrowserTab tab;

    TabRemoveListener(TabStripView strip, TabStripView.TabView view, BrowserTab tab) {
        this.strip = strip;
        this.view = view;
        this.tab = tab;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        strip.tabStrip.tabsContainer.removeView(view);
        strip.tabViews.remove(tab);
        strip.tabStrip.setSelectedIndex(strip.tabList.currentIndex);
    }
}
