/*
 * Adapts accessibility callbacks to an AccessibilityDelegateHelper. Each DelegateCallback method
 * forwards its arguments unchanged to the helper passed in at construction, and returns the
 * helper's result where there is one. Only node-info setup differs: it wraps the raw node object
 * before forwarding. The HelperCallback given to the constructor is stored, but no method here
 * reads it.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

class AccessibilityDelegateBridge implements AccessibilityDelegateBridge2.DelegateCallback {
   final AccessibilityDelegateHelper.HelperCallback delegate;
   final AccessibilityDelegateHelper wrapper;

   /**
    * Both arguments are stored as passed, without null checks, so a null helper makes every
    * callback throw NullPointerException.
    */
   AccessibilityDelegateBridge(AccessibilityDelegateHelper.HelperCallback delegate, AccessibilityDelegateHelper helper) {
      this.delegate = delegate;
      this.wrapper = helper;
   }

   @Override
   public boolean dispatchPopulateEvent(View host, AccessibilityEvent event) {
      // The boolean comes straight from the helper, so this class never decides the outcome
      // itself.
      return this.wrapper.dispatchPopulateEvent(host, event);
   }

   @Override
   public void initializeAccessibilityEvent(View host, AccessibilityEvent event) {
      this.wrapper.initializeAccessibilityEvent(host, event);
   }

   @Override
   public void initializeNodeInfo(View host, Object nodeInfo) {
      // Node info arrives as an untyped Object. A fresh AccessibilityNodeInfoWrapper is built on every call so
      // the helper gets a typed view.
      AccessibilityNodeInfoWrapper wrapper = new AccessibilityNodeInfoWrapper(nodeInfo);
      this.wrapper.initializeNodeInfo(host, wrapper);
   }

   @Override
   public void populateAccessibilityEvent(View host, AccessibilityEvent event) {
      this.wrapper.populateAccessibilityEvent(host, event);
   }

   @Override
   public boolean requestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
      return this.wrapper.requestSendAccessibilityEvent(host, child, event);
   }

   @Override
   public void sendAccessibilityEvent2(View host, int eventType) {
      this.wrapper.sendAccessibilityEvent2(host, eventType);
   }

   @Override
   public void sendAccessibilityEventUnchecked2(View host, AccessibilityEvent event) {
      this.wrapper.sendAccessibilityEventUnchecked2(host, event);
   }
}
