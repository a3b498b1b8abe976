/*
 * Runnable that tells the host's list view that a focusable view is now available, passing the
 * list itself.
 */
package app.core;

final class FocusAvailableRunnable implements Runnable {
   final FocusHost host;

   FocusAvailableRunnable(FocusHost host) {
      this.host = host;
   }

   @Override
   public final void run() {
      this.host.listView.focusableViewAvailable(this.host.listView);
   }
}
