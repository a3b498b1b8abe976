/*
 * Posts a stop to the updater and converts its error reply into a result for the engine.
 */
package com.telteno.ms.activation;

import com.telteno.ms.updater.UpdaterManagerClient;

class DownloadPromotion extends UpdateClientActivationStep {

	public DownloadPromotion(ActivationContext context, ActivationEngine engine) {
		super(context, engine);
		
	}

	@Override
	public final void startUpdate() {
		
		UpdaterManagerClient.getInstance();
		UpdaterManagerClient.postStopped();
		
	}

	@Override
	public final void onUpdateError(int error) {

		// Error 1 becomes -1, which the engine treats as the way on to initialization; other codes
		// pass through unchanged.
		if (error == 1) {
			
			engine.onStepResult(-1);
		} else {
			
			engine.onStepResult(error);
		}
		
	}

}
