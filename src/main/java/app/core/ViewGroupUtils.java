package app.core;

import android.view.ViewGroup;

/**
 * ViewGroup calls that the platform made public late.
 */
final class ViewGroupUtils {
    private ViewGroupUtils() {
    }

    static void setSuppressLayout(ViewGroup group, boolean suppress) {
        group.suppressLayout(suppress);
    }
}
