/*
 * Holds the outcome of a purchase request and, when bind() finds a service state of -1 and a
 * response code of 0 in the intent, binds to the Play in-app billing service. When the service
 * connects, onServiceConnected reads the purchase data from the stored intent and parses a token
 * from it. It consumes that token and, on response 0, hands the request to PurchaseManager, then
 * unbinds. The billing field is assigned only in bind(), so both connection callbacks depend on
 * bind() having run first.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * BillingConnection - Connect to a BillingService
 */
public final @KeepAnnotation class BillingConnection extends PurchaseResult.Base implements ServiceConnection {
    private BillingService billing;
    private boolean bound = false;
    private String productType;
    private int serviceState;
    private Intent purchaseIntent;
    private Context context;
    private BillingRequest request;

    public BillingConnection(Context context, String productType, boolean bound, int serviceState, Intent purchaseIntent, BillingRequest request) {
        this.productType = productType;
        this.serviceState = serviceState;
        this.purchaseIntent = purchaseIntent;
        this.bound = bound;
        this.context = context;
        this.request = request;
    }

    @Override
    public boolean isBound() {
        return bound;
    }

    @Override
    public String getProductType() {
        return productType;
    }

    @Override
    public Intent getPurchaseIntent() {
        return purchaseIntent;
    }

    @Override
    public int getServiceState() {
        return serviceState;
    }

    @Override
    public void bind() {
        BillingLog.log();
        // get the status code and if it is ok, bind the service
        final int statusCode = PurchaseParser.parseResponseCode(purchaseIntent);
        // Binding happens only for a state of -1 with a parsed response code of 0; otherwise
        // bind() does nothing and no connection callback follows.
        if (serviceState == -1 && statusCode == 0) {
            billing = new BillingService(context);
            // connect to the service
            final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            ServiceBinder.init();
            ServiceBinder.bind(context, intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the binder reference is dropped; the billing object itself stays assigned.
        billing.service = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        billing.setBinder(service);
        BillingLog.log();

        // get the in-app purchase data to parse the purchase token
        final String purchaseData = purchaseIntent == null ? null : purchaseIntent.getStringExtra("INAPP_PURCHASE_DATA");
        BillingLog.log();
        final String token = PurchaseParser.parseToken(purchaseData);
        // A null intent gives null purchase data, which is passed to parseToken as is; consumption
        // is attempted only when a token comes back.
        if (token != null) {

            // consume the purchase
            final int response = billing.consume(context.getPackageName(), token);
            // Only response 0 passes the request to PurchaseManager; any other code falls through
            // to unbinding with no notice.
            if (response == 0) {
                // the purchase was consumed, so notify the purchase manager
                final PurchaseManager manager = PurchaseManager.getInstance(context);
                manager.handle(request);
            }
        }

        // unbind the billing service
        ServiceBinder.init();
        context.unbindService(this);
        ServiceBinder.unbind(this);
        billing.service = null;
    }
}
