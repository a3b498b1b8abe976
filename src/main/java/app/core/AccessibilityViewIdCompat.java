/*
 * Casts an untyped node to AccessibilityNodeInfo and returns its view ID resource name.
 */
package app.core;

import android.view.accessibility.AccessibilityNodeInfo;

class AccessibilityViewIdCompat
{
    public static String getViewId( final Object node )
    {
        return ((AccessibilityNodeInfo) node).getViewIdResourceName();
    }
}
