/*
 * Runnable that loads products through the AppLog's productLoader, marks the helper's async
 * operation as finished, and posts the outcome to the handler's thread as a NotifyScanEventTask. A
 * loader error becomes that error's BillingResult, paired with a null product list.
 */
package app.core;

import android.os.Handler;

import java.util.LinkedList;

final class ProductQueryTask implements Runnable {
    final AppLog helper;
    private Handler handler;

    ProductQueryTask(AppLog billingWrapper, Handler handler) {
        this.helper = billingWrapper;
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LinkedList linkedList;
        // Result code 0 with a success message remains in place unless the loader throws.
        BillingResult errorInfo = new BillingResult(0, "Product query successful.");
        try {
            linkedList = this.helper.productLoader.getProducts();
        } catch (ErrorWrapperException e) {
            errorInfo = e.errorInfo;
            linkedList = null;
        }
        AppLog billingWrapper = this.helper;
        // An empty asyncOperation means no operation was marked as running; the throw happens
        // before the flags are reset and before anything is posted, so no result is delivered.
        if (billingWrapper.asyncOperation.length() == 0) {
            throw new IllegalStateException("attempt to end async operation when it is not run");
        }
        billingWrapper.asyncOperation = "";
        billingWrapper.asyncInProgress = false;
        this.handler.post(new NotifyScanEventTask(this, errorInfo, linkedList));
    }
}
