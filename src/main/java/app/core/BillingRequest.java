/*
 * Carries a purchase request's SKU and token with a time in milliseconds, which is -1 when the
 * two-argument constructor is used.
 */
package app.core;

/**
 * BillingRequest - Encapsulate in-app purchase requests
 */
public final @KeepAnnotation class BillingRequest {
    public long timeMillis;
    public final String sku, token;

    public BillingRequest(long timeMillis, String sku, String token) {
        this.timeMillis = timeMillis;
        this.sku = sku;
        this.token = token;
    }

    public BillingRequest(String sku, String token) {
        this(-1L, sku, token);
    }
}
