package com.telteno.ms.ui;

/**
 * Interface for objects interested in knowing that IAB purchase operation has been started
 */
interface IPurchaseOperationStartedListener {
    /**
     * Called when an IAB purchase operation has started
     */
    public void onPurchaseOperationStarted();
}
