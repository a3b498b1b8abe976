package app.core;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps an AccessibilityNodeInfo that arrives untyped.
 */
public class AccessibilityNodeInfoWrapper {
    private final Object info;

    public AccessibilityNodeInfoWrapper(Object info) {
        this.info = info;
    }

    public Object getInfo() {
        return info;
    }

    public AccessibilityNodeInfo unwrap() {
        return (AccessibilityNodeInfo) info;
    }
}
