package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The scrolling row (landscape) or column (portrait) of tab cards in the tab overview. Its items
 * come from an adapter; a card swiped away is removed with an animation.
 */
public class AdapterOwner extends FrameLayout {
    private final LinearLayout items;
    private ViewGroup scroller;
    /** Set when the cards run top to bottom. */
    boolean vertical = true;
    /** The size of a card along the scrolling direction, in pixels. */
    int itemSize;
    private BaseAdapter adapter;
    private RemoveListener removeListener;
    private LayoutListener layoutListener;

    /** Closes the tab of a removed card. */
    static final class RemoveListener {
        private final NavScreenView navScreen;

        RemoveListener(NavScreenView navScreen) {
            this.navScreen = navScreen;
        }

        void onRemove(int position) {
            BrowserTab tab = (BrowserTab) navScreen.adapter.getItem(position);
            NavScreenView.closeTab(navScreen, tab);
            navScreen.adapter.notifyDataSetChanged();
        }
    }

    /** Once the overview has scrolled to a new tab's card, that tab is shown. */
    static final class LayoutListener {
        private final NavScreenView navScreen;
        private final BrowserTab tab;

        LayoutListener(NavScreenView navScreen, BrowserTab tab) {
            this.navScreen = navScreen;
            this.tab = tab;
        }

        void onLayout() {
            int position = navScreen.tabManager.tabs.tabs.indexOf(tab);
            navScreen.tabManager.selectTab(position, true);
        }
    }

    public AdapterOwner(Context context) {
        this(context, null);
    }

    public AdapterOwner(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSize = (int) (200 * context.getResources().getDisplayMetrics().density);
        items = new LinearLayout(context);
        setOrientation(1);
    }

    /** 0 lays the cards out in a row, 1 in a column. */
    final void setOrientation(int orientation) {
        vertical = orientation == 1;
        if (scroller != null) {
            scroller.removeView(items);
            removeView(scroller);
        }
        items.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        scroller = vertical ? new ScrollView(getContext()) : new HorizontalScrollView(getContext());
        scroller.addView(items);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Fills the cards from the adapter and scrolls to the card at selected. */
    final void setAdapter(BaseAdapter adapter, int selected) {
        this.adapter = adapter;
        fill();
        adapter.registerDataSetObserver(new AdapterObserver(this));
        if (selected >= 0) {
            scrollToItem(selected);
        }
    }

    /** Fills the cards again from the adapter, then scrolls to the card at selected if it is 0 or more. */
    final void refresh(int selected) {
        fill();
        if (selected >= 0) {
            scrollToItem(selected);
        }
    }

    private void fill() {
        items.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, items);
            items.addView(view, vertical ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemSize)
                    : new LinearLayout.LayoutParams(itemSize, LayoutParams.MATCH_PARENT));
        }
    }

    final void setOnRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    final void setOnLayoutListener(LayoutListener listener) {
        layoutListener = listener;
    }

    final int getScrollPosition() {
        return vertical ? scroller.getScrollY() : scroller.getScrollX();
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scroller != null) {
            scroller.scrollTo(x, y);
        }
    }

    /** Scrolls to the card at position, then tells the layout listener. */
    final void scrollToItem(int position) {
        int offset = Math.max(position, 0) * itemSize;
        scroller.scrollTo(vertical ? 0 : offset, vertical ? offset : 0);
        if (layoutListener != null) {
            LayoutListener listener = layoutListener;
            layoutListener = null;
            listener.onLayout();
        }
    }

    /**
     * Slides the card out across the scrolling direction, from its current offset to target,
     * then removes its tab.
     */
    final void animateRemove(final View view, float target, float from) {
        final int position = items.indexOfChild(view);
        if (vertical) {
            view.setTranslationX(from);
        } else {
            view.setTranslationY(from);
        }
        (vertical ? view.animate().translationX(target) : view.animate().translationY(target))
                .alpha(0f).setDuration(200L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (removeListener != null && position >= 0) {
                            removeListener.onRemove(position);
                        }
                    }
                }).start();
    }
}
