package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.telteno.billing.v3.SkuDetails;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;

/**
 * The in-app billing helper of BillingFragment: it binds Google Play's billing service, asks the
 * purchase server for the products, builds the inventory, verifies subscriptions with the server
 * and consumes purchases. Results reach the BillingHelperListener on the main thread. The nested
 * LogChannel is the scanning code's debug log.
 */
public final class AppLog {
    /** The debug log of the scanning code. */
    public static final class LogChannel {
        private LogChannel() {}

        public static void log(String message) {
            Log.d("AppLog", message);
        }
    }

    public interface SignatureListener {
        void onVerified(boolean verified);
    }

    public interface BillingHelperListener {
        void onPayloadChanged(String payload);

        void onProductsQueried(BillingResult result, LinkedList products);

        void onInventoryQueried(BillingResult result, ItemIndex inventory);

        void onPurchaseFinished(BillingResult result, Purchase purchase);

        void onConsumeFinished(Purchase purchase, BillingResult result);

        void onSubscriptionStarted();
    }

    static final int REQUEST_CODE = 12345;

    public boolean logEnabled;
    public boolean subscriptionsEnabled;
    public boolean purchaseEnabled = true;

    public Context context;
    public boolean bound;
    public ServiceConnection serviceConnection;
    public IBinder service;

    final BillingHelperListener listener;
    final PurchaseServer productLoader;
    final Handler handler = new Handler(Looper.getMainLooper());
    private final BillingService billing;

    InventoryQuery inventoryQuery;
    String asyncOperation = "";
    boolean asyncInProgress;
    private String payload;
    private ItemIndex inventory;
    /** Purchases waiting for PendingCallbackRunnable, newest first, and the listener it tells. */
    final ArrayList purchases = new ArrayList();
    final PurchaseListener.Holder listenerHolder = new PurchaseListener.Holder();

    public AppLog(Activity2 host, BillingHelperListener listener, PurchaseServer server) {
        this.context = host.getApplicationContext();
        this.listener = listener;
        this.productLoader = server;
        this.billing = new BillingService(context, logEnabled);
    }

    /** Tells the listener how a purchase finished (SignatureVerifyCallback's answer). */
    void notifyPurchaseFinished(BillingResult result, Purchase purchase) {
        listener.onPurchaseFinished(result, purchase);
    }

    public void setPayload(String payload) {
        this.payload = payload;
        if (listener != null) {
            listener.onPayloadChanged(payload);
        }
    }

    /**
     * Binds the billing service once and asks the purchase server for the products. An inventory
     * query stored before the service is connected runs when it connects.
     */
    public void start() {
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    service = binder;
                    billing.setBinder(binder);
                    if (inventoryQuery != null) {
                        inventoryQuery.execute();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    service = null;
                    billing.setBinder(null);
                }
            };
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        startOperation("products");
        new Thread(new ProductQueryTask(this, handler)).start();
    }

    private void startOperation(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start " + operation + " because "
                    + asyncOperation + " is in progress");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    /**
     * A purchase needs Play's purchase screen; the service answers whether the type can be
     * bought, and a valid subscription (purchaseEnabled off) reports the item as owned.
     */
    public void launchPurchaseFlow(Activity2 host, String sku, String type, String payload) {
        BillingResult result;
        if ("subs".equals(type) && !subscriptionsEnabled) {
            result = new BillingResult(-1009, "Subscriptions are not available.");
        } else if (!purchaseEnabled) {
            result = new BillingResult(7, "Item " + sku + " is already owned");
        } else {
            int response = billing.isBillingSupported(context.getPackageName(), type);
            result = new BillingResult(response != 0 ? response : 3, "Unable to buy item " + sku);
        }
        listener.onPurchaseFinished(result, null);
    }

    /**
     * Takes the result of Play's purchase screen. Only REQUEST_CODE is handled.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(-1002, "Null data in IAB result"), null);
            return true;
        }
        int response = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(-1005, "User canceled."), null);
        } else if (resultCode != Activity.RESULT_OK || response != 0) {
            listener.onPurchaseFinished(new BillingResult(response != 0 ? response : -1006,
                    "Problem purchashing item."), null);
        } else if (purchaseData == null || signature == null) {
            listener.onPurchaseFinished(new BillingResult(-1008,
                    "IAB returned null purchaseData or dataSignature"), null);
        } else {
            try {
                Purchase purchase = new Purchase("inapp", purchaseData, signature);
                listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(-1002,
                        "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * Has the purchase server verify the owned subscription of this product for the current
     * license (purchaseData); the answer reaches signatureListener on the main thread.
     */
    public void subscribe(final String productId, String orderId, final String purchaseData,
            final SignatureListener signatureListener) {
        final Purchase owned = inventory != null ? (Purchase) inventory.entries.get(productId) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean verified = owned != null
                        && productLoader.verifyReceipt(owned.originalJson, owned.signature, purchaseData);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        signatureListener.onVerified(verified);
                    }
                });
            }
        }).start();
    }

    /** Consumes each purchase with the service; each result reaches onConsumeFinished. */
    public void consume(final ArrayList<Purchase> purchases) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final Purchase purchase : purchases) {
                    int response = billing.consume(context.getPackageName(), purchase.purchaseToken);
                    final BillingResult result = response == 0
                            ? new BillingResult(0, "Successful consume of sku " + purchase.sku)
                            : new BillingResult(response, "Error consuming sku " + purchase.sku);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConsumeFinished(purchase, result);
                        }
                    });
                }
            }
        }).start();
    }

    public static String describeCode(int code) {
        String[] messages = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] helperMessages = ("0:OK/-1001:Remote exception during initialization/"
                + "-1002:Bad response received/-1003:Purchase signature verification failed/"
                + "-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/"
                + "-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/"
                + "-1010:Invalid consumption attempt").split("/");
        if (code <= -1000) {
            int index = -1000 - code;
            if (index < helperMessages.length) {
                return helperMessages[index];
            }
            return code + ":Unknown IAB Helper Error";
        }
        if (code < 0 || code >= messages.length) {
            return code + ":Unknown";
        }
        return messages[code];
    }

    /** The inventory query for the products that the purchase server offers. */
    public final class InventoryQuery {
        final AppLog outer = AppLog.this;
        final LinkedList products;

        public InventoryQuery(LinkedList products) {
            this.products = products;
        }

        public void execute() {
            inventoryQuery = null;
            new Thread(new DispatchHost(this, handler)).start();
        }

        /**
         * The service answers whether products can be bought at all. The products whose store
         * details are known are listed by id; a bare product id from the purchase server has no
         * details, as the billing service client asks for none, and no purchase is reported owned.
         */
        BillingResult query(ItemIndex index) {
            int response = billing.isBillingSupported(context.getPackageName(), "inapp");
            if (response != 0) {
                return new BillingResult(response, "Error refreshing inventory (querying owned items).");
            }
            for (Object product : products) {
                if (product instanceof SkuDetails) {
                    SkuDetails details = (SkuDetails) product;
                    index.tagsByName.put(details.productId, details);
                }
            }
            inventory = index;
            return new BillingResult(0, "Inventory refresh successful.");
        }
    }
}
