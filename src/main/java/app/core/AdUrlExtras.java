/*
 * Builds the extras bundle for ads and reports their ad type as "adurl".
 */
package app.core;

import android.os.Bundle;

public final class AdUrlExtras
  extends BaseAdExtras
  implements AdExtrasProvider, AdUrlProvider, AdExtrasListener
{
  @Override
  protected final Bundle buildExtras(Bundle paramBundle, Bundle paramBundle2)
  {
    // A null base bundle is replaced by a new one, so callers always get a bundle holding the
    // server data and the no-refresh flag.
    if (paramBundle == null) {
      paramBundle = new Bundle();
    }
    paramBundle.putBundle("sdk_less_server_data", paramBundle2);
    paramBundle.putBoolean("_noRefresh", true);
    return paramBundle;
  }
  
  @Override
  public final String getAdType(Bundle paramBundle)
  {
    return "adurl";
  }
}
