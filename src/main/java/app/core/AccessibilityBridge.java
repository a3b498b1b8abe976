package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility callbacks of a view under the platform's own names.
 */
public final class AccessibilityBridge {
    private AccessibilityBridge() {
    }

    /** Receives a view's accessibility callbacks, with node info untyped. */
    public interface AccessibilityListener {
        boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event);

        void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event);

        void onInitializeAccessibilityEvent(View host, AccessibilityEvent event);

        void onPopulateAccessibilityEvent(View host, AccessibilityEvent event);

        boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event);

        void onInitializeAccessibilityNodeInfo(View host, Object info);

        void sendAccessibilityEvent(View host, int eventType);
    }
}
