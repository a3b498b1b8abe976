/*
 * When run, delivers a purchase result to the owner's listener, but only if a listener is set.
 */
package app.core;

import java.util.ArrayList;

final class PendingCallbackRunnable implements Runnable {
   private AppLog owner;
   private ArrayList items;

   PendingCallbackRunnable(AppLog billingHelper, ArrayList items) {
      this.owner = billingHelper;
      this.items = items;
   }

   @Override
   public final void run() {
      if(this.owner.listenerHolder.listener != null) {
         PurchaseListener.Holder holder = this.owner.listenerHolder;
         // Both the owner's purchases and the given list must be non-empty here, or get(0) throws.
         Purchase purchase = (Purchase)this.owner.purchases.get(0);
         BillingResult result = (BillingResult)this.items.get(0);
         holder.listener.onPurchased(purchase, result);
      }

   }
}
