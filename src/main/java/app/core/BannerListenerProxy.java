package app.core;

/**
 * Hands the ad manager's events on to the banner's listener.
 */
public final class BannerListenerProxy implements BannerListener {
    private final BannerListener listener;

    public BannerListenerProxy(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdLoaded() {
        listener.onAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        listener.onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdOpened() {
        listener.onAdOpened();
    }

    @Override
    public void onAdClosed() {
        listener.onAdClosed();
    }
}
