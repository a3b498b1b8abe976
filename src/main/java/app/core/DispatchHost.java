package app.core;

import android.os.Handler;

/**
 * The background part of an inventory query: builds the item index and posts the result to the
 * helper's listener through ResultDispatcher.
 */
final class DispatchHost implements Runnable {
    final AppLog.InventoryQuery owner;
    private final Handler handler;

    DispatchHost(AppLog.InventoryQuery owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public final void run() {
        ItemIndex index = new ItemIndex();
        BillingResult result = owner.query(index);
        handler.post(new ResultDispatcher(this, result, result.responseCode == 0 ? index : null));
    }
}
