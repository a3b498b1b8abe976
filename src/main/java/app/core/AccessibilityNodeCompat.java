/*
 * Static helpers that cast an untyped node argument to AccessibilityNodeInfo, then read or set its
 * visible-to-user and accessibility-focused flags. An argument of any other type fails with
 * ClassCastException.
 */
package app.core;

import android.view.accessibility.AccessibilityNodeInfo;

class AccessibilityNodeCompat
{
    public static boolean isVisibleToUser2( Object node )
    {
        return ((AccessibilityNodeInfo) node).isVisibleToUser();
    }

    public static void setVisibleToUser2( Object node, boolean isVisibleToUser )
    {
        ((AccessibilityNodeInfo) node).setVisibleToUser(isVisibleToUser);
    }

    public static boolean isAccessibilityFocused2( Object node )
    {
        return ((AccessibilityNodeInfo) node).isAccessibilityFocused();
    }

    public static void setAccessibilityFocused2( Object node, boolean isAccessibilityFocused )
    {
        ((AccessibilityNodeInfo) node).setAccessibilityFocused(isAccessibilityFocused);
    }
}
