package app.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The round quick-controls menu at the screen's edge. Its items fan out around the corner; the
 * update listeners move them as it opens and closes.
 */
public final class RadialMenuView extends FrameLayout {
    final ArrayList<AnimatedBar> activeItems = new ArrayList<AnimatedBar>();
    private boolean open;

    public RadialMenuView(Context context) {
        super(context);
    }

    /** Adds an item at the given offset around the corner. */
    final void addItem(TabAnimationItem item, float offset) {
        activeItems.add(new AnimatedBar(item, offset));
        addView(item.view);
    }

    final void open() {
        open = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        for (AnimatedBar bar : activeItems) {
            bar.item.view.setVisibility(View.VISIBLE);
        }
        animator.addUpdateListener(new ShrinkUpdateListener(this));
        animator.start();
    }

    /** Closes the menu and puts every item back in its resting place. */
    final void reset() {
        open = false;
        for (AnimatedBar bar : activeItems) {
            bar.currentOffset = 0f;
            bar.item.view.setVisibility(View.GONE);
        }
        invalidate();
    }

    final boolean isOpen() {
        return open;
    }
}
