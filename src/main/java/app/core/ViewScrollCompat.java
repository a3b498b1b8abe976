/*
 * Static pass-throughs for scroll checks and for installing an accessibility delegate that is held
 * as a plain Object.
 */
package app.core;

import android.view.View;

class ViewScrollCompat {
    public static boolean canScrollHorizontally(View v, int direction) {
        return v.canScrollHorizontally(direction);
    }

    public static boolean canScrollVertically(View v, int direction) {
        return v.canScrollVertically(direction);
    }

    /**
     * The delegate must be a View.AccessibilityDelegate, such as one from
     * AccessibilityDelegateBridge2, or the cast throws ClassCastException.
     */
    public static void setAccessibilityDelegate(View v, Object delegate) {
        v.setAccessibilityDelegate((View.AccessibilityDelegate) delegate);
    }
}
