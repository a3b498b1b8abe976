/*
 * Holds the activation steps, which all share one ActivationContext, and moves control between
 * them. GetActivationKey runs CheckUpdateInfo, which runs DownloadPromotion on result 1, and the
 * update steps report their other outcomes through onStepResult. A result of -1 leads to
 * InitializationStep, or to a fresh key search after an expired licence file is dropped. Any other
 * result, and the end of initialization, calls the service's onFinished.
 */
package com.telteno.ms.activation;

import android.util.SparseArray;

import app.core.FeatureSettings;
import app.core.SmsFilterManager;
import app.core.SmsEntry;
import app.core.UpdateStatusMonitor;

import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.tracking.TrackingHelper;

import java.io.File;

class ActivationEngine implements ActivationStep.IStepObserver {

	static interface IObserver {
		
		void onFinished();
		
	}
	
	
	public static final Integer STEP_GET_KEY = 0;
	public static final Integer STEP_CHECK_UPDATE = 1;
	public static final Integer STEP_DOWNLOAD_PROMOTION = 3;
	private static Integer STEP_INITIALIZE = 4;
	
	
	final ActivationService service;
	
	/**
	 * Keyed by the STEP_ ids: only ids 0, 1, 3 and 4 are filled, so get on any other id returns
	 * null and runStep would throw on it.
	 */
	final SparseArray<ActivationStep> steps = new SparseArray<ActivationStep>();
	
	private final ActivationContext context = new ActivationContext();
	
	public ActivationEngine(ActivationService observer) {
		
		this.steps.put(STEP_GET_KEY, new GetActivationKey(context, this));
		this.steps.put(STEP_CHECK_UPDATE, new CheckUpdateInfo(context, this));
		this.steps.put(STEP_DOWNLOAD_PROMOTION, new DownloadPromotion(context,  this));
		this.steps.put(STEP_INITIALIZE, new InitializationStep(context, this));
		
		this.service = observer;
		
	}
	
	

	@Override
	public final void runStep(int step) {
		
		ActivationStep actionStep = this.steps.get(step);
	    actionStep.execute();	
		
	}

	@Override
	public final void onStepResult(int result) {
		
		TrackingHelper.getInstance().track(22);
        if (result == -1) {
        	
        	// The retry below runs only when the stored state is Expired and a licence file path
        	// was recorded, which GetActivationKey does only for licence status 3.
        	boolean forcePromotion = UpdateStatusMonitor.getInstance().getServiceState() == ServiceState.Expired;
            if (forcePromotion && context.licenceFilePath != null) {
            	
            	// Drop the licence file and look for a key again without it
            	File licFile = new File(context.licenceFilePath);
            	licFile.delete();
            	context.licenceXmlEnabled = false;
            	runStep(STEP_GET_KEY);
            	return;
            	
            	
            }
            
            SmsEntry pendingSms = context.pendingSms;
            if (result == -1 && pendingSms != null) {
                
                // Removes the activation SMS that GetActivationKey found from the message store,
                // matching its exact body and sender address in the same order as the
                // placeholders.
                SmsFilterManager helper = FeatureSettings.getInstance().getSmsHelper();
                String address = pendingSms.address;
                String[] selectionArgs = {pendingSms.body, address};
                SmsFilterManager.deleteSms(helper.application, "body=? and address=?", selectionArgs);
                
            }
            
        	this.runStep(STEP_INITIALIZE);
        } else {
        	
        	// Any result other than -1 ends activation without running initialization.
        	service.onFinished();
        	
        }

	}
	
	@Override
	public final void onFinished() {
		
		service.onFinished();
	}

}
