package app.core;

/**
 * Adapter that reports the classes of the parameters it is requested with.
 *<b>This interface is deprecated.</b>
 */

@Deprecated
public interface LegacyMediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS extends ServerOptions> 
{
    /**
     * Returns the class of the server parameters.
     */
    Class<SERVER_PARAMETERS> getServerParametersClass();

    /**
     * Returns the class of the additional parameters.
     */
    Class<ADDITIONAL_PARAMETERS> getAdditionalParametersClass();
}
