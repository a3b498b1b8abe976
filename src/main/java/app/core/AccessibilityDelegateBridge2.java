/*
 * Static entry points that let callers hold a platform View.AccessibilityDelegate as a plain
 * Object and still run its default behaviour. Each method casts the Object back to
 * View.AccessibilityDelegate and calls the method of the same name on it.
 * createAccessibilityDelegate supplies a delegate with the platform's default handling.
 * createAccessibilityDelegateBridge instead returns a CallbackAccessibilityDelegate built around a
 * DelegateCallback, so events reach the caller's own code. Passing any Object that is not a
 * View.AccessibilityDelegate makes these casts throw ClassCastException.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

class AccessibilityDelegateBridge2 {

    /**
     * Callbacks that a bridge delegate routes its events into; they mirror
     * View.AccessibilityDelegate's methods, except that node info is typed as Object.
     */
    public interface DelegateCallback {
        boolean dispatchPopulateEvent(View view, AccessibilityEvent accessibilityEvent);

        void initializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent);

        void initializeNodeInfo(View view, Object obj);

        void populateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent);

        boolean requestSendAccessibilityEvent(ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent);

        void sendAccessibilityEvent2(View view, int i);

        void sendAccessibilityEventUnchecked2(View view, AccessibilityEvent accessibilityEvent);
    }

    /**
     * The returned delegate has only the platform's default handling and is suited as the target
     * of the static methods below.
     */
    public static Object createAccessibilityDelegate() {
        return new View.AccessibilityDelegate();
    }

    public static boolean onRequestSendAccessibilityEvent2(Object delegate, ViewGroup host, View view, AccessibilityEvent event) {
        return ((View.AccessibilityDelegate) delegate).onRequestSendAccessibilityEvent(host, view, event);
    }

    public static void sendAccessibilityEventUnchecked2(Object delegate, View host, AccessibilityEvent event) {
        ((View.AccessibilityDelegate) delegate).sendAccessibilityEventUnchecked(host, event);
    }

    public static void onInitializeAccessibilityEvent2(Object delegate, View host, AccessibilityEvent event) {
        ((View.AccessibilityDelegate) delegate).onInitializeAccessibilityEvent(host, event);
    }

    public static void onPopulateAccessibilityEvent2(Object delegate, View host, AccessibilityEvent event) {
        ((View.AccessibilityDelegate) delegate).onPopulateAccessibilityEvent(host, event);
    }

    public static boolean dispatchPopulateAccessibilityEvent2(Object delegate, View host, AccessibilityEvent event) {
        return ((View.AccessibilityDelegate) delegate).dispatchPopulateAccessibilityEvent(host, event);
    }

    /**
     * The info argument is cast to AccessibilityNodeInfo before the call, so any other type throws
     * ClassCastException.
     */
    public static void onInitializeAccessibilityNodeInfo2(Object delegate, View host, Object info) {
        ((View.AccessibilityDelegate) delegate).onInitializeAccessibilityNodeInfo(host, (AccessibilityNodeInfo) info);
    }

    public static void sendAccessibilityEvent3(Object delegate, View host, int eventType) {
        ((View.AccessibilityDelegate) delegate).sendAccessibilityEvent(host, eventType);
    }

    /**
     * Unlike createAccessibilityDelegate, the returned delegate hands its events to the given
     * callback instead of relying only on the defaults.
     */
    public static Object createAccessibilityDelegateBridge(DelegateCallback callback) {
        return new CallbackAccessibilityDelegate(callback);
    }
}
