/*
 * Runnable that hands a billing result and its item index to the listener reached through
 * host.owner.outer, doing nothing when no listener is set.
 */
package app.core;

final class ResultDispatcher implements Runnable
{
   private DispatchHost host;
   private BillingResult request;
   private ItemIndex response;

   ResultDispatcher(DispatchHost dispatchHost, BillingResult billingResult, ItemIndex itemIndex)
   {
      host = dispatchHost;
      request = billingResult;
      response = itemIndex;
   }

   public final void run()
   {
      if (host.owner.outer.listener != null)
      {
         host.owner.outer.listener.onInventoryQueried(request, response);
      }
   }
}
