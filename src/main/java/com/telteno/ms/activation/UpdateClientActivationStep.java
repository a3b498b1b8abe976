/*
 * Base for steps that talk to the updater. execute registers the step as an updater listener and
 * calls startUpdate, and the first reply removes the listener and is passed on. Events go to
 * onUpdateResult, and progress and error values go to onUpdateError; both do nothing unless a
 * subclass overrides them.
 */
package com.telteno.ms.activation;

import app.core.AppDialogEvent;
import app.core.EventListener;
import app.core.UpdateInfo;

import com.telteno.ms.updater.UpdaterManagerClient;

abstract class UpdateClientActivationStep extends ActivationStep implements EventListener {

	public UpdateClientActivationStep(ActivationContext context, ActivationEngine engine) {
		super(context, engine);
	}
	
	
	public void onUpdateResult(int result) {
	}

	public void onUpdateError(int result) {
		
	}
	
	@Override
	public final void onMessage(AppDialogEvent event) {  }

	@Override
	public final void onStateChanged(int newState) {
			// A state change only unregisters the listener, so in this case the step reports
			// nothing to the engine.
			UpdaterManagerClient.getInstance().removeListener(this);
	}
	
	@Override
	public final void onEvent(int event, UpdateInfo updateInfo) {
		
		UpdaterManagerClient.getInstance().removeListener(this);
		onUpdateResult(event);
		
	}

	/**
	 * The updater's 505 reply, which DownloadPromotion waits for, arrives here; its value is
	 * passed on as an update error.
	 */
	@Override
	public final void onProgress(int progress) {
		
		UpdaterManagerClient.getInstance().removeListener(this);
		onUpdateError(progress);
	}
	
	@Override
	public final void onError(int error) {
		
		UpdaterManagerClient.getInstance().removeListener(this);
		onUpdateError(error);
	}
	
	@Override
	public final void execute() {
		
		UpdaterManagerClient.getInstance().addListener(this);
		startUpdate();
		
	}
	
	protected abstract void startUpdate();
	
	

}
