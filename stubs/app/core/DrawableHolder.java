// Stand-in for the support library's pull-to-refresh circle view (SwipeRefreshLayout internals
// under the names the project calls): it holds the drawn indicator's alpha and redraw callback.
package app.core;

import android.graphics.drawable.Drawable;

final class DrawableHolder {
    final MasterPasswordDialog dialog = new MasterPasswordDialog();

    /** The drawn indicator. */
    static final class MasterPasswordDialog {
        float alpha = 1f;
        Drawable.Callback callback = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        };
    }
}
