// Stand-in for Google Mobile Ads' binder-to-interface factory (Play services internals that no
// reachable registry serves).
package app.core;

import android.os.IBinder;
import android.os.IInterface;

public final class AdsBinderFactory {
    public static final AdsBinderFactory factory = new AdsBinderFactory();
    static final String DESCRIPTOR = "com.google.android.gms.ads.internal.client.IMobileAdsSettingManagerCreator";

    private AdsBinderFactory() {
    }

    /** The local interface behind the binder, or a plain wrapper of a remote one. */
    public IInterface asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local != null) {
            return local;
        }
        return new IInterface() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}
