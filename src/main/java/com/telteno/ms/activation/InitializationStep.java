/*
 * Starts protection through FeatureSettings and waits for its state callbacks to finish
 * activation.
 */
package com.telteno.ms.activation;

import app.core.AppUpdateManager;
import app.core.FeatureSettings;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;

class InitializationStep extends ActivationStep implements FeatureSettings.StateListener {

	private final FeatureSettings activationManager;
	private final ApplicationSettings settings;
	
	public InitializationStep(ActivationContext context, ActivationEngine engine) {
		super(context, engine);
		
		activationManager = FeatureSettings.getInstance();
		settings = ApplicationSettings.getInstance();
	}

	@Override
	public final void execute() {
		
		// The listener is added first so that state changes caused by startProtection reach this
		// step.
		activationManager.addListener(this);
        activationManager.startProtection(false, false);
		
	}

	@Override
	public final void onStateChanged(int newState) {
		
		switch (newState) {
		
			// States 1 and 32 end activation without accepting the licence, while 64 and 65
			// complete it; any other state is ignored and the step keeps listening.
			case 1:
			case 32:
	        	
				activationManager.removeListener(this);
				engine.onFinished();
	            break;
	        
	        case 64:
	        	
	        	MobileSecurityApplication.getInstance().getResources();
	            completeInitialization();
	            break;
		
			case 65:
				
				completeInitialization();
				break;
				
			default:
				 break;
		}

	}
	
	private void completeInitialization() {
		
		// The listener is removed first so that later state changes no longer reach this step.
		// Then the licence is accepted, any pending update is applied, safe browsing is reset and
		// the engine is told to finish.
		activationManager.removeListener(this);
		
        this.settings.acceptLicense();
        
        this.settings.isAntiTheftSetupShownAfterActivation();
        
        
        AppUpdateManager updateManager = AppUpdateManager.getInstance();
        updateManager.applyPendingUpdate(updateManager.getPendingUpdate());
        
        FeatureSettings.resetSafeBrowsing();
        
        engine.onFinished();
	}

	

}
