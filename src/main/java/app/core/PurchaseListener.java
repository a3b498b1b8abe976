package app.core;

import android.content.Intent;

public interface PurchaseListener {
    void onResult(String productType, boolean bound, int serviceState, Intent purchaseIntent, BillingRequest request);

    /** Holds the listener told when a purchase finishes. */
    final class Holder {
        public PurchasedListener listener;
    }

    /** Told of a finished purchase and its result. */
    interface PurchasedListener {
        void onPurchased(Purchase purchase, BillingResult result);
    }
}
