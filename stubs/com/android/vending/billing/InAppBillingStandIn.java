package com.android.vending.billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Google Play's in-app billing service (API version 3), a host service that no
 * registry serves. It answers the calls that the project makes over the service's binder, for one
 * user who has bought nothing: billing is supported, and a purchase token can be consumed only
 * after a test's own call to addPurchase.
 */
public final class InAppBillingStandIn extends Binder {
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    public static final int TRANSACTION_IS_BILLING_SUPPORTED = IBinder.FIRST_CALL_TRANSACTION;
    public static final int TRANSACTION_CONSUME_PURCHASE = IBinder.FIRST_CALL_TRANSACTION + 4;

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Purchase tokens owned, with their sku. */
    private final Map<String, String> owned = new HashMap<String, String>();

    /** Makes the user own the sku under this token; only a test calls it. */
    public synchronized void addPurchase(String sku, String token) {
        owned.put(token, sku);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_IS_BILLING_SUPPORTED: {
                data.enforceInterface(DESCRIPTOR);
                int apiVersion = data.readInt();
                data.readString();
                String type = data.readString();
                boolean supported = apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type));
                reply.writeNoException();
                reply.writeInt(supported ? RESULT_OK : RESULT_BILLING_UNAVAILABLE);
                return true;
            }
            case TRANSACTION_CONSUME_PURCHASE: {
                data.enforceInterface(DESCRIPTOR);
                data.readInt();
                data.readString();
                String token = data.readString();
                int result;
                synchronized (this) {
                    result = owned.remove(token) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
                }
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
