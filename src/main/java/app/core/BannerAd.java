/*
 * Holds the configuration of a banner ad shown in a ViewGroup container, and mirrors it into a
 * RemoteAdManager when one is attached. Each setter first stores the value locally, then, if
 * adManager is set, pushes it across the remote interface, wrapping listeners in proxy objects.
 * RemoteException is swallowed, so the local field keeps the value even when the remote call
 * fails. getAdSize prefers the size the manager reports and falls back to the first stored size.
 * The private constructor reads ad sizes from XML attributes and, on a bad attribute or in the
 * layout editor, draws a text label into the container.
 */
package app.core;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.gms.ads.internal.client.AdSizeParcel;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BannerAd {
    public final RendererLock rendererLock = new RendererLock();
    public ViewGroup container;
    private final AdRequestFactory adSizeFactory;
    public String adUnitId;
    public SharedTypes.DrawerHostInfo onAdClosedListener;
    public SharedTypes.DrawerHostInfo onAdFailedListener;
    public SharedTypes.DrawerHostInfo onAdLoadedListener;
    public SharedTypes.DrawerHostInfo onAdOpenedListener;
    public RemoteAdManager adManager;
    public BannerSize[] adSizes;
    public String adSizesAttr;
    public BannerListener adListenerHolder;
    public Refreshable appEventListenerHolder;
    public boolean manualRefresh;
    private final AtomicBoolean destroyed;

    public final void setAdListener(BannerListener adListener) {
        try {
            this.adListenerHolder = adListener;
            if (this.adManager != null) {
                RemoteAdManager adManager = this.adManager;
                BannerListenerProxy adListenerProxy = null;

                // A null listener is forwarded as null instead of being wrapped in a proxy.
                if (adListener != null) {
                    adListenerProxy = new BannerListenerProxy(adListener);
                }

                adManager.setAdListener(adListenerProxy);
            }
        } catch (RemoteException ignore) {
        }
    }

    public final void setAppEventListener(Refreshable appEventListener) {
        try {
            this.appEventListenerHolder = appEventListener;
            if (this.adManager != null) {
                RemoteAdManager adManager = this.adManager;
                AppEventProxy appEventListenerProxy = null;

                if (appEventListener != null) {
                    appEventListenerProxy = new AppEventProxy(appEventListener);
                }

                adManager.setAppEventListener(appEventListenerProxy);
            }
        } catch (RemoteException ignore) {
        }
    }

    /**
     * Stores the sizes before trying the remote call, so they survive a RemoteException. When a
     * manager exists, the sizes are sent as an AdSizeParcel built with the container's context,
     * which requires container to be non-null.
     */
    public final void setAdSizes(BannerSize... newAdSizes) {
        this.adSizes = newAdSizes;

        try {
            if (this.adManager != null) {
                RemoteAdManager adManager = this.adManager;
                adManager.setAdSizes(new AdSizeParcel(this.container.getContext(), this.adSizes));
            }
        } catch (RemoteException ignore) {
        }

        // Sits outside the try so the container is re-measured for the new sizes whether or not
        // the manager accepted them.
        this.container.requestLayout();
    }

    private BannerAd(ViewGroup viewGroup, AttributeSet attributeSet, boolean z, AdRequestFactory requestFactory) {
        this.container = viewGroup;
        this.adSizeFactory = requestFactory;
        this.adManager = null;
        destroyed = new AtomicBoolean(false);

        if (attributeSet != null) {
            Context context = viewGroup.getContext();

            try {
                AdAttributeParser attributeParser = new AdAttributeParser(context, attributeSet);
                // A single parsed size is always accepted; more than one is only allowed when z is
                // true. Example: two sizes with z false throw and take the error path below.
                if (z || attributeParser.sizes.length == 1) {
                    this.adSizes = attributeParser.sizes;
                    this.adSizesAttr = attributeParser.attr;
                } else {
                    throw new IllegalArgumentException("The adSizes XML attribute is only allowed on PublisherAdViews.");
                }
            } catch (IllegalArgumentException iae) {
                // On a parse failure, adSizes and adSizesAttr stay unset and the constructor
                // returns early after drawing the error message into the container with an invalid
                // size.
                ViewHelper.init();
                AdSizeParcel adSizeParcel = new AdSizeParcel(context, BannerSize.INVALID);
                String errorMessage = iae.getMessage();
                iae.getMessage();
                DisplayUtils.showText(viewGroup, adSizeParcel, errorMessage, -65536, -16777216);
                return;
            }

            // In the layout editor, a placeholder label is drawn into the container at the first
            // parsed size.
            if (viewGroup.isInEditMode()) {
                ViewHelper.init();
                AdSizeParcel adSizeParcel = new AdSizeParcel(context, this.adSizes[0]);
                DisplayUtils.showText(viewGroup, adSizeParcel, "Ads by Google", -16777216, -1);
            }
        }
    }

    public final BannerSize getAdSize() {
        try {
            if (this.adManager != null) {
                RemoteAdManager adManager = this.adManager;
                AdSizeParcel adSizeParcel = adManager.getAdSizeParcel();
                if (adSizeParcel != null) {
                    // A size reported by the manager takes precedence over the locally stored
                    // sizes; it is rebuilt from three fields of the parcel.
                    return new BannerSize(adSizeParcel.ʻ, adSizeParcel.ˎ, adSizeParcel.ˋ);
                }
            }
        } catch (RemoteException ignore) {
        }

        // Reached without a manager, when it reports null, or after a RemoteException; returns the
        // first configured size, or null when none were ever set.
        return this.adSizes != null ? this.adSizes[0] : null;
    }

    /**
     * Builds the ad without attributes, so no XML parsing happens and adSizes stays null until
     * setAdSizes is called.
     */
    public BannerAd(ViewGroup viewGroup) {
        this(viewGroup, null, false, AdRequestFactory.getInstance());
    }

    public BannerAd(ViewGroup viewGroup, AttributeSet attributeSet, boolean z) {
        this(viewGroup, attributeSet, z, AdRequestFactory.getInstance());
    }
}
