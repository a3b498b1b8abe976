package app.core;

/**
 * Adapter interface for loading interstitial ads.
 * This interface is <b>deprecated</b>.
 */

@Deprecated
public interface LegacyInterstitialAdapter
        <ADDITIONAL_PARAMETERS extends AdParameters.Additional, SERVER_PARAMETERS extends ServerOptions>
        extends LegacyMediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> 
{
    /**
     * Loads an interstitial ad.
     */
    void loadInterstitial(MediationListener listener,
            ServerOptions serverParameters,
            AdParameters.Additional additionalParameters);
}
