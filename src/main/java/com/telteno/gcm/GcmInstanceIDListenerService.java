package com.telteno.gcm;

import app.core.FeatureController;
import app.TokenRefreshListenerService;

/**
 * Service used to check validity/refresh of Google Cloud Messaging ID
 */
public class GcmInstanceIDListenerService extends TokenRefreshListenerService {

    @Override
    public final void onTokenRefresh() {
    	FeatureController.getInstance();
    	// Token refresh only turns logging on. No re-registration happens here.
    	FeatureController.setLoggingEnabled(true);
    }
}
