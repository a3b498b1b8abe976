package app.core;

import android.content.Context;

public final class InterstitialAd {
    private Placeholder loader;
    public final AdEventHub eventHub;
    public BaseAdExtras.Listener adListener;
    public final Context context;
    private final AdRequestFactory adSettings;
    public AdController adRequest;
    public Refreshable refreshListener;
    public String adUnitId;

    /**
     * Checks that the ad unit ID is set. message is spliced into the error text as the calling
     * operation's name.
     */
    public final void checkAdUnitId(String message) {
        if (this.adUnitId == null)
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before " + message + " is called.");
    }

    /**
     * loader starts null. The public constructor supplies AdRequestFactory.getInstance() as
     * settings.
     */
    private InterstitialAd(Context context, AdRequestFactory settings) {
        this.eventHub = new AdEventHub();
        this.context = context;
        this.adSettings = settings;
        loader = null;
    }

    public InterstitialAd(Context context) {
        this(context, AdRequestFactory.getInstance());
    }
}
