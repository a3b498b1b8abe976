package app.core;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Creates the interface of the mobile ads settings manager creator from a binder.
 */
@KeepAnnotation
public final class MobileAdsSettingsCreator extends RemoteObjectCreator {
    /**
     * Wraps the given binder in the ads settings interface via the shared factory.
     */
    @Override
    protected final IInterface asInterface(IBinder binder) {
        return AdsBinderFactory.factory.asInterface(binder);
    }

    public MobileAdsSettingsCreator() {
        super("com.google.android.gms.ads.MobileAdsSettingManagerCreatorImpl");
    }
}
