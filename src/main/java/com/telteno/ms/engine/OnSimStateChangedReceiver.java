package com.telteno.ms.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telteno.ms.reputation.WebReputationService;

import app.core.FeatureType;

public class OnSimStateChangedReceiver extends BroadcastReceiver {

	/**
	 * This method checks whether the intent contains the SIM_STATE_CHANGED 
	 * action. If it does, it also gets the "ss" string extra parameter. The
	 * "LOADED" state indicates that the SIM card data is available, and the
	 * SimHandler is informed.
	 *   
	 * @param context Session instance.
	 * @param intent with the intent details
	 */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
        	boolean isSIMLoaded = false;
        	// Only the "LOADED" value of the "ss" extra counts. Other SIM states skip SimHandler.
        	isSIMLoaded = (intent == null ? false : "LOADED"
        					.equals(intent.getStringExtra("ss")));
			
			if (isSIMLoaded && (context != null)) {
				SimHandler.getInstance(context).onSimLoaded();
			} 
        	// Runs on every SIM state change, loaded or not, whenever browsing protection is
        	// enabled.
        	if (FeatureType.BROWSING_PROTECTION.isEnabled(context)) {
            	
				Intent i = new Intent(context, WebReputationService.class);
                i.setAction("action_update_imsi_state");
				context.startService(i);
        	} 

        }
        
    }

	/**
	 * Checks if current SIM card is loaded or not.
	 * @param context Session instance.
	 * @return true, if the SIM card is loaded.
	 */
    public static boolean isSimLoaded(Context context) {
    	boolean res = false;

    	IntentFilter filter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
    	// Registering a null receiver only returns the last sticky SIM_STATE_CHANGED broadcast.
    	// That is null when none has been sent, which gives false.
    	Intent intent = context.getApplicationContext().registerReceiver(null, filter);

    	if (intent != null) {
    	  res = "LOADED".equals(intent.getStringExtra("ss"));
    	}
    	
    	return res;
    }
    
 
}
