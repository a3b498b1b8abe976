package app.core;

import android.content.Intent;

public interface PurchaseListener {
    void onResult(String productType, boolean bound, int serviceState, Intent purchaseIntent, BillingRequest request);
}
