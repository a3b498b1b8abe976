/*
 * Hands a product-query result and its queue to the listener held by the given ProductQueryTask's
 * helper. The listener is read when run executes, not at construction, and nothing happens if it
 * is null.
 */
package app.core;

import java.util.LinkedList;

final class NotifyScanEventTask implements Runnable {
    private BillingResult event;
    private LinkedList queue;
    private ProductQueryTask scanController;

    NotifyScanEventTask(ProductQueryTask scanController, BillingResult event,
            LinkedList queue) {
        this.scanController = scanController;
        this.event = event;
        this.queue = queue;
    }

    @Override
    public final void run() {
        AppLog.BillingHelperListener callback = scanController.helper.listener;
        if (callback != null) {
            callback.onProductsQueried(event, queue);
        }
    }
}
