package app.core;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The client of Google Play's in-app billing service (API version 3) over its binder.
 */
public final class BillingService {
    static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    static final int TRANSACTION_IS_BILLING_SUPPORTED = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_CONSUME_PURCHASE = IBinder.FIRST_CALL_TRANSACTION + 4;
    private static final int API_VERSION = 3;

    private final Context context;
    private final boolean log;
    public IBinder service;

    public BillingService(Context context) {
        this(context, true);
    }

    public BillingService(Context context, boolean log) {
        this.context = context;
        this.log = log;
    }

    public void setBinder(IBinder binder) {
        this.service = binder;
    }

    /** Consumes the purchase with this token; the service's response code, or 6 when it can't be asked. */
    public int consume(String packageName, String token) {
        return call(TRANSACTION_CONSUME_PURCHASE, packageName, token);
    }

    /** Whether the service supports this product type; its response code (0 = supported). */
    public int isBillingSupported(String packageName, String type) {
        return call(TRANSACTION_IS_BILLING_SUPPORTED, packageName, type);
    }

    private int call(int code, String packageName, String argument) {
        if (service == null) {
            return PurchaseParser.RESULT_ERROR;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(API_VERSION);
            data.writeString(packageName);
            data.writeString(argument);
            service.transact(code, data, reply, 0);
            reply.readException();
            int response = reply.readInt();
            if (log) {
                BillingLog.log();
            }
            return response;
        } catch (RemoteException | RuntimeException e) {
            BillingLog.getPreferences().logException(e);
            return PurchaseParser.RESULT_ERROR;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
