/*
 * Starts ActivationService on any received broadcast, but only once the app state reports that it
 * is initialized; the service itself decides whether activation runs.
 */
package com.telteno.ms.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;

public class ActivationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
        AppState state = AppState.getInstance();
        if (state.initialized) {
        
        	Intent i = new Intent(context, ActivationService.class);
        	context.startService(i);
        	
        }
	}

}
