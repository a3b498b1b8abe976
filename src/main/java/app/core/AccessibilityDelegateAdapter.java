/*
 * Adapts the bridge's listener callbacks onto an AccessibilityDelegateHelper. Each listener method
 * passes its arguments on unchanged to the helper and returns the helper's result where there is
 * one. Node info is the only value converted: it arrives as an untyped Object and is wrapped in
 * AccessibilityNodeInfoWrapper before the helper receives it.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

class AccessibilityDelegateAdapter implements AccessibilityBridge.AccessibilityListener {
    final AccessibilityDelegateHelper.HelperCallback callback;
    final AccessibilityDelegateHelper delegateHelper;

    AccessibilityDelegateAdapter(AccessibilityDelegateHelper.HelperCallback helperCallback, AccessibilityDelegateHelper delegateHelper) {
        this.callback = helperCallback;
        this.delegateHelper = delegateHelper;
    }

    @Override // app.core.AccessibilityBridge.AccessibilityListener
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        // The helper's boolean is returned as is, so the helper alone decides whether the child's
        // event continues up through the host.
        return this.delegateHelper.onRequestSendAccessibilityEvent(host, child, event);
    }

    @Override // app.core.AccessibilityBridge.AccessibilityListener
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        this.delegateHelper.sendAccessibilityEventUnchecked(host, event);
    }

    @Override // app.core.AccessibilityBridge.AccessibilityListener
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        this.delegateHelper.onInitializeAccessibilityEvent(host, event);
    }

    @Override // app.core.AccessibilityBridge.AccessibilityListener
    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        this.delegateHelper.onPopulateAccessibilityEvent(host, event);
    }

    @Override // app.core.AccessibilityBridge.AccessibilityListener
    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return this.delegateHelper.dispatchPopulateAccessibilityEvent(host, event);
    }

    @Override // app.core.AccessibilityBridge.AccessibilityListener
    public void onInitializeAccessibilityNodeInfo(View host, Object info) {
        // The bridge passes node info as a plain Object, so it is wrapped here and the helper only
        // ever sees the wrapper type, never the raw object.
        this.delegateHelper.onInitializeAccessibilityNodeInfo(host, new AccessibilityNodeInfoWrapper(info));
    }

    @Override // app.core.AccessibilityBridge.AccessibilityListener
    public void sendAccessibilityEvent(View host, int eventType) {
        this.delegateHelper.sendAccessibilityEvent(host, eventType);
    }
}
