package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * SupportConnection - Check if the billing service is available
 */
public final class SupportConnection implements ServiceConnection {
    private PurchaseParser helper;
    private Context context;

    public SupportConnection(PurchaseParser helper, Context context) {
        this.helper = helper;
        this.context = context;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // nothing to do here
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // get the in-app billing service and query if it is supported
        final BillingService billing = new BillingService(context.getApplicationContext(), false);
        billing.setBinder(service);
        // since we only care if it is supported we don't need
        // to parse the response code, just the integer value
        final int response = billing.isBillingSupported(context.getPackageName(), "inapp");

        // update the availability
        Preferences prefs = BillingLog.getPreferences();
        boolean availability = false;
        if (response == 0) {
            // in-app purchases available
            availability = true;
        }
        synchronized (prefs.lock) {
            prefs.inAppBillingSupported = availability;
        }

        // unbind the billing service
        context.unbindService(this);
        billing.service = null;
    }
}
