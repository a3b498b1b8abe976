/*
 * Passes the result of a purchase signature check to the PurchaseVerifier's listener as a
 * BillingResult. A separate static helper labels the current connection. onVerified reports code 0
 * on success and -1003, naming the sku, on failure, and does nothing when the owner has no
 * listener. getConnectionType refreshes the shared NetworkMonitor before reading it, so the label
 * reflects the state at call time.
 */
package app.core;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class SkuVerificationListener implements PurchaseVerifier.SignatureListener
{
    private PurchaseVerifier owner;
    private Purchase product;
    private String sku;
    
    SkuVerificationListener(final PurchaseVerifier owner, final Purchase product, final String sku) {
        this.owner = owner;
        this.product = product;
        this.sku = sku;
    }
    
    @Override
    public final void onVerified(final boolean b) {
        if (b) {
            if (this.owner.listener != null) {
                this.owner.listener.onPurchaseVerified(new BillingResult(0, "Success"), this.product);
            }
        }
        else {
            final BillingResult billingResult = new BillingResult(-1003, "Signature verification failed for sku " + this.sku);
            if (this.owner.listener != null) {
                this.owner.listener.onPurchaseVerified(billingResult, this.product);
            }
        }
    }
    
    public SkuVerificationListener() {
    }
    
    public static String getConnectionType() {
        final NetworkMonitor monitor = NetworkMonitor.getInstance();
        final Context context = AppContextProvider.getContext();
        // update must run before connectionType is read; Wi-Fi returns early and skips the
        // telephony lookup.
        monitor.update(context);
        if (monitor.connectionType == NetworkMonitor.ConnectionType.WIFI) {
            return "Wifi";
        }
        final int[] array = NetworkGenerationMapping.ordinals;
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        int generation;
        // Without a TelephonyManager the generation is set to UNKNOWN.
        if (telephonyManager != null) {
            // Maps TelephonyManager network types to their mobile generation
            switch (telephonyManager.getNetworkType()) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11: {
                    generation = NetworkGeneration.GEN_2G;
                    break;
                }
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15: {
                    generation = NetworkGeneration.GEN_3G;
                    break;
                }
                case 13: {
                    generation = NetworkGeneration.GEN_4G;
                    break;
                }
                default: {
                    generation = NetworkGeneration.UNKNOWN;
                    break;
                }
            }
        }
        else {
            generation = NetworkGeneration.UNKNOWN;
        }
        // The generation is looked up in the ordinals table, counting from one, and the entry
        // picks the label; any entry other than 2, 3 or 4 gives Unknown, the same as entry 1.
        switch (array[generation - 1]) {
            case 1: {
                return "Unknown";
            }
            case 2: {
                return "2G";
            }
            case 3: {
                return "3G";
            }
            case 4: {
                return "4G";
            }
            default: {
                return "Unknown";
            }
        }
    }
}
