package app.core;

/**
 * Adapter interface for loading rewarded ads.
 * This interface is <b>deprecated</b>.
 */

@Deprecated
public interface LegacyRewardedAdapter
        <ADDITIONAL_PARAMETERS extends AdParameters.Additional, SERVER_PARAMETERS extends ServerOptions>
        extends LegacyMediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS>
{
    /**
     * Loads a rewarded ad.
     */
    void loadRewarded(MediationListener listener,
                             ServerOptions serverParameters,
                             AdParameters.Additional additionalParameters);
}
