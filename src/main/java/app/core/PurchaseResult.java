package app.core;

import android.content.Intent;

/**
 * The result of a purchase flow.
 */
public final class PurchaseResult {
    private PurchaseResult() {
    }

    /**
     * A purchase result that can bind the billing service to finish the purchase: its product
     * type, whether the flow is bound, the service state, and the intent the flow returned.
     */
    public abstract static class Base {
        public abstract boolean isBound();

        public abstract String getProductType();

        public abstract Intent getPurchaseIntent();

        public abstract int getServiceState();

        public abstract void bind();
    }
}
