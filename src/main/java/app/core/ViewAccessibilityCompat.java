/*
 * Static pass-throughs to View methods for animation-timed invalidation and posting, accessibility
 * importance and parent, system-window fitting, and overlapping rendering. Each calls the View
 * method of the same name with its arguments unchanged.
 */
package app.core;

import android.view.View;
import android.view.ViewParent;

class ViewAccessibilityCompat {
    public static void postInvalidateOnAnimation(View v) {
        v.postInvalidateOnAnimation();
    }

    /**
     * The action runs on the next animation frame rather than straight away.
     */
    public static void postOnAnimation(View v, Runnable action) {
        v.postOnAnimation(action);
    }

    public static int getImportantForAccessibility(View v) {
        return v.getImportantForAccessibility();
    }

    public static void setImportantForAccessibility(View v, int mode) {
        v.setImportantForAccessibility(mode);
    }

    public static ViewParent getParentForAccessibility(View v) {
        return v.getParentForAccessibility();
    }

    public static boolean getFitsSystemWindows(View v) {
        return v.getFitsSystemWindows();
    }

    public static boolean hasOverlappingRendering(View v) {
        return v.hasOverlappingRendering();
    }
}
