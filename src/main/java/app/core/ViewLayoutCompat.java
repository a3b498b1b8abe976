/*
 * Returns a view's layout direction by calling View.getLayoutDirection directly.
 */
package app.core;

import android.view.View;

class ViewLayoutCompat {
    public static int getLayoutDirection(View v) {
        return v.getLayoutDirection();
    }
}
