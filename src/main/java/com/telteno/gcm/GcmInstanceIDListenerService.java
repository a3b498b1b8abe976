package com.telteno.gcm;

import app.core.AndroidVersion;
import app.core.FeatureSettings;
import app.core.TokenRefreshListenerService;

/**
 * Service used to check validity/refresh of Google Cloud Messaging ID
 */
public class GcmInstanceIDListenerService extends TokenRefreshListenerService {

    @Override
    public final void onTokenRefresh() {
    	FeatureSettings.getInstance();
    	FeatureSettings.setLoggingEnabled(true);
    	// The new token is registered again, so that pushes keep arriving.
    	AndroidVersion.registerGcm(this);
    }
}
