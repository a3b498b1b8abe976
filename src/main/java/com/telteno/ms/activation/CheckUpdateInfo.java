/*
 * Sends the activation key found earlier to the updater, and moves on to DownloadPromotion when
 * the reply is 1.
 */
package com.telteno.ms.activation;

import com.telteno.ms.updater.UpdaterManagerClient;

class CheckUpdateInfo extends UpdateClientActivationStep {

	
	public CheckUpdateInfo(ActivationContext context, ActivationEngine engine) {
		super(context, engine);
		
	}
	@Override
	public final void startUpdate() {
		
		
		String key = context.key;
       	
		boolean forceNoEvent;
		String activationKey = null;
        if (key == null || key.length() == 0) {
              
        	UpdaterManagerClient.getInstance();
        	forceNoEvent = false;
          
        } else {
        	
        	UpdaterManagerClient.getInstance();
        	
        	activationKey = context.key;
            // Only a 28-character key sets the flag: such a key is posted with true and any other
            // length with false, while a null or empty key is posted as a null key with false.
            forceNoEvent = activationKey != null && activationKey.length() == 28;
        
        }
        
        UpdaterManagerClient.postEvent(activationKey, forceNoEvent);	
	}

	@Override
	public final void onUpdateResult(int result) {

		if (result != 1) {
			
			engine.onStepResult(result);
		} else {
			
			engine.runStep(ActivationEngine.STEP_DOWNLOAD_PROMOTION.intValue());
		}
		
	}


}
