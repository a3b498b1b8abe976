package app.core;

/**
 * Told of a banner's ad events: loaded, failed, opened and closed.
 */
public interface BannerListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();
}
