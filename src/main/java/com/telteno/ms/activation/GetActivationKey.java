/*
 * Walks the ALLOWED_ACTIVATION_TYPES resource array in order and stores the key from the first
 * source that yields one. It then always runs CheckUpdateInfo, even when no key was found.
 */
package com.telteno.ms.activation;

import app.core.AppState;
import app.core.LicenseImportResult;
import app.core.LicenseLoader;
import app.core.SmsActivationHandler;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;

class GetActivationKey extends ActivationStep {

	public GetActivationKey(ActivationContext context, ActivationEngine engine) {
		super(context, engine);
	}

	@Override
	public final void execute() {
		
		
		
		String[] types = MobileSecurityApplication.getInstance().getResources().getStringArray(R.array.ALLOWED_ACTIVATION_TYPES);
		
		// The recognised names select SMS, licence XML or a built-in key, and any other entry is
		// used as a file name pattern for ActivationKeyFetcher. The context is not cleared, so on
		// a repeated search an earlier key stays unless a source replaces it.
		for(String type : types) {
			
			if (type.equals("ACTIVATION_TYPE_SMS")) {
				
				SmsActivationHandler smsHandler = SmsActivationHandler.getInstance();
				SmsActivationHandler.ActivationResult res = smsHandler.findActivationSms(MobileSecurityApplication.getInstance());
				if (res != null) {
					
					context.key = res.text;
					context.pendingSms = res.message;
					break;
				}
				
				
			} else if (type.equals("ACTIVATION_TYPE_LICENCE_XML")) {
				
				if (context.licenceXmlEnabled) {
					LicenseImportResult res = LicenseLoader.loadLicense(MobileSecurityApplication.getInstance(), null);
					// Any status other than 2 or 3 breaks out of the whole loop, so later types
					// are not tried.
					if (res.status != 2 && res.status != 3) {
						
						break;
					
					}
					
					context.key = res.subscriptionKey;
					// Only status 3 keeps the file path, which the engine may later delete.
					context.licenceFilePath = res.status == 3 ? res.filePath : null;
					break;
				}
				
			} else if (type.equals("ACTIVATION_TYPE_BUILT_IN_KEY")) {
				
				AppState.getInstance();
				context.key = "";
				break;
				
			} else {
				
				String key = ActivationKeyFetcher.findActivationKey(type);
				if (key != null) {
					
					context.key = key;
					break;
				}
				
			}
		}
		
		
		
		engine.runStep(ActivationEngine.STEP_CHECK_UPDATE.intValue());
		
	}

}
