package app.core;

import android.content.Intent;

/**
 * PurchaseVerifier - Verify purchase data and signature
 */
public final @KeepAnnotation class PurchaseVerifier {
    private final String publicKey;

    /** Told of the outcome of a purchase's verification. */
    public VerificationListener listener;

    /** Told whether a signature was verified. */
    public interface SignatureListener {
        void onVerified(boolean verified);
    }

    /** Told of a purchase's verification result. */
    public interface VerificationListener {
        void onPurchaseVerified(BillingResult result, Purchase purchase);
    }

    public PurchaseVerifier(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * A rudimentary in-app purchase data verifier
     * @param sku item to purchase
     * @param purchaseIntent the result of the request
     * @return true if the payload and signature could be verified
     */
    public boolean verify(String sku, Intent purchaseIntent) {
        if (sku == null || purchaseIntent == null) return false;

        // get the in-app purchase data
        BillingLog.log();
        final String purchaseData = purchaseIntent == null ? null : purchaseIntent.getStringExtra("INAPP_PURCHASE_DATA");
        BillingLog.log();
        // get the in-app purchase signature (if included)
        final String signature = purchaseIntent == null ? null : purchaseIntent.getStringExtra("INAPP_DATA_SIGNATURE");
        // make sure the data and signature are included
        if (purchaseData == null || signature == null) return false;

        // get the sku and make sure that we requested this item
        BillingLog.log();
        final String parsedSku = PurchaseParser.parseSku(purchaseData);
        // this is not the item we requested
        if (!sku.equals(parsedSku)) return false;
        // without a public key the signature can't be checked, so the purchase is not verified
        return publicKey != null && PlatformUtils.verifySignature(publicKey, purchaseData, signature);
    }
}
