// Stand-in for the support library's pull-to-refresh layout (SwipeRefreshLayout internals under
// the names the project's animations call; no registry serves them as classes). It holds the
// indicator's position, which FadeAnimation and SlideAnimation move.
package app.core;

import android.view.View;

final class RefreshPanel {
    /** The indicator view. */
    final View view;
    final DrawableHolder drawableHolder = new DrawableHolder();
    int startTop;
    boolean slideUp;
    float target;
    float offset;
    private float fade = 1f;

    RefreshPanel(View view) {
        this.view = view;
    }

    /** Fades the indicator to the given amount, 0 gone to 1 shown. */
    static void setFade(RefreshPanel panel, float amount) {
        panel.fade = amount;
        panel.view.setAlpha(amount);
    }

    /** Moves the indicator by the offset. */
    static void setTop(RefreshPanel panel, int offset, boolean invalidate) {
        panel.view.bringToFront();
        panel.view.offsetTopAndBottom(offset);
        if (invalidate) {
            panel.view.invalidate();
        }
    }
}
