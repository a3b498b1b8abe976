package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * An accessibility delegate that subclasses may override. The platform delegate it installs
 * calls back into this helper, whose defaults do what the platform's own delegate does.
 */
public class AccessibilityDelegateHelper {
    /** Makes the platform delegate that calls back into a helper. */
    public interface HelperCallback {
        Object newDelegateBridge(AccessibilityDelegateHelper helper);
    }

    private static final Object DEFAULT_DELEGATE = AccessibilityDelegateBridge2.createAccessibilityDelegate();

    private static final HelperCallback IMPL = new HelperCallback() {
        @Override
        public Object newDelegateBridge(AccessibilityDelegateHelper helper) {
            return AccessibilityDelegateBridge2.createAccessibilityDelegateBridge(new AccessibilityDelegateBridge(this, helper));
        }
    };

    private final Object delegate;

    public AccessibilityDelegateHelper() {
        this.delegate = IMPL.newDelegateBridge(this);
    }

    /** The platform View.AccessibilityDelegate to install on a view. */
    public Object getDelegate() {
        return delegate;
    }

    public void sendAccessibilityEvent(View host, int eventType) {
        AccessibilityDelegateBridge2.sendAccessibilityEvent3(DEFAULT_DELEGATE, host, eventType);
    }

    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        AccessibilityDelegateBridge2.sendAccessibilityEventUnchecked2(DEFAULT_DELEGATE, host, event);
    }

    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return AccessibilityDelegateBridge2.dispatchPopulateAccessibilityEvent2(DEFAULT_DELEGATE, host, event);
    }

    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        AccessibilityDelegateBridge2.onPopulateAccessibilityEvent2(DEFAULT_DELEGATE, host, event);
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        AccessibilityDelegateBridge2.onInitializeAccessibilityEvent2(DEFAULT_DELEGATE, host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoWrapper info) {
        AccessibilityDelegateBridge2.onInitializeAccessibilityNodeInfo2(DEFAULT_DELEGATE, host, info.getInfo());
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return AccessibilityDelegateBridge2.onRequestSendAccessibilityEvent2(DEFAULT_DELEGATE, host, child, event);
    }

    // The same calls under the names that AccessibilityDelegateBridge uses.

    public final boolean dispatchPopulateEvent(View host, AccessibilityEvent event) {
        return dispatchPopulateAccessibilityEvent(host, event);
    }

    public final void initializeAccessibilityEvent(View host, AccessibilityEvent event) {
        onInitializeAccessibilityEvent(host, event);
    }

    public final void initializeNodeInfo(View host, AccessibilityNodeInfoWrapper info) {
        onInitializeAccessibilityNodeInfo(host, info);
    }

    public final void populateAccessibilityEvent(View host, AccessibilityEvent event) {
        onPopulateAccessibilityEvent(host, event);
    }

    public final boolean requestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return onRequestSendAccessibilityEvent(host, child, event);
    }

    public final void sendAccessibilityEvent2(View host, int eventType) {
        sendAccessibilityEvent(host, eventType);
    }

    public final void sendAccessibilityEventUnchecked2(View host, AccessibilityEvent event) {
        sendAccessibilityEventUnchecked(host, event);
    }
}
