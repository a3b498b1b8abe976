/*
 * FrameLayout that keeps one private child frame above all other children. The constructor adds
 * it, and it is moved back to the front after every add or bring-to-front. It is re-added after
 * removeAllViews, and removeView ignores it, so it cannot be taken out through that call.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class OverlayFrameLayout extends FrameLayout {
    private FrameLayout overlay;

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        super.bringChildToFront(overlay);
    }

    @Override
    public void bringChildToFront(View child) {
        super.bringChildToFront(child);

        if (overlay != child)
            super.bringChildToFront(overlay);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        super.addView(overlay);
    }

    @Override
    public void removeView(View view) {
        if (overlay == view)
            return;
        super.removeView(view);
    }


    protected OverlayFrameLayout() {
        super(null);
        overlay = new FrameLayout(getContext());
        super.addView(overlay);
    }
}
