package app.core;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.AdSizeParcel;

/**
 * The ad service's manager of one banner, to which the banner hands its listeners and sizes.
 */
public interface RemoteAdManager extends IInterface {
    void setAdListener(BannerListenerProxy listener) throws RemoteException;

    void setAppEventListener(AppEventProxy listener) throws RemoteException;

    void setAdSizes(AdSizeParcel adSizes) throws RemoteException;

    AdSizeParcel getAdSizeParcel() throws RemoteException;
}
