/*
 * Builds a status sentence and an icon for the subscription when constructed, from the
 * UpdateStatusMonitor period and service state, and worded for the requesting screen. The results
 * are stored in the package-visible fields statusText and statusIcon. Cases are checked in order:
 * expired, last day, subscribed, soon to expire, resigned, then days left. The icon defaults to
 * green, turns yellow for warnings and red for an expired service.
 */
package com.telteno.ms.ui;

import android.content.res.Resources;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ServiceState;

import java.text.DateFormat;
import java.util.Date;

import app.core.Activity2;
import app.core.AppState;
import app.core.ElapsedPeriod;
import app.core.ElapsedPeriod.Category;
import app.core.UpdateStatusMonitor;

public final class SubscriptionStatusInfoProvider
 {
    final private Resources resources;
    final private UpdateStatusMonitor subscriptionManager;
    final private SubscriptionStatusClient client;

    /**
     * Chooses the wording where the same state is phrased differently on each screen.
     */
    public enum SubscriptionStatusClient {
        HOME_VIEW,
        SUBSCRIPTION_VIEW,
        UPGRADE_VIEW
    }

    String statusText;

    int statusIcon;

    public SubscriptionStatusInfoProvider(Activity2 activity, SubscriptionStatusClient client){
        this.resources = activity.getResources();
        subscriptionManager = UpdateStatusMonitor.getInstance();
        this.client = client;
        ElapsedPeriod status = subscriptionManager.getStatus();
        final long days = status.elapsedDays();
        
        // Expired when no days remain or the period is FIFTH, SIXTH or SEVENTH; for example, 10
        // days left with FIFTH still counts as expired.
        final boolean isServiceExpired = !(days > 0 && 
        		status.periodDays != Category.FIFTH && status.periodDays != Category.SIXTH && status.periodDays != Category.SEVENTH);
        
        final boolean isGoingToExpired = status.periodDays == Category.FOURTH || status.periodDays == Category.THIRD;
        // 365 or more remaining days count as subscribed whatever the service state is.
        final boolean isSubscibed = days >= 365 || subscriptionManager.getServiceState() == ServiceState.Subscribed;
        int icon = R.drawable.icon_status_small_outline_green;
        
        String text = null;
        
        if(isServiceExpired){
        	
            AppState.getInstance();
            // A locked app takes precedence over the period category and shows the SAFE message in
            // yellow.
            if(AppState.isLocked()){
            	
                text = resources.getString(R.string.SERVICE_EXPIRED_SAFE_2_1, "My SAFE");
                icon = R.drawable.icon_status_small_outline_yellow;
            }
            else{
            
            	// SEVENTH means features are disabled and shows yellow; any other expired period
            	// shows red, with text chosen by the client.
            	if(status.periodDays == Category.SEVENTH ){
            		text = resources.getString(R.string.SERVICE_EXPIRED_FEATURES_DISABLED);
            		icon = R.drawable.icon_status_small_outline_yellow;
            	}
            	else{
            		
	            		switch (client) {
		                    case HOME_VIEW:
		                        text = resources.getString(R.string.SERVICE_EXPIRED);
		                        break;
		                    case SUBSCRIPTION_VIEW:
		                        text = resources.getString(R.string.SUBSCRIPTION_EXPIRED);
		                        break;
		                    case UPGRADE_VIEW:
		                        text = resources.getString(R.string.SERVICE_EXPIRED);
		                        break;
	                    }
	                icon = R.drawable.icon_status_small_outline_red;
	            }
            }
        }
        else if (days == 1) {
            text =  resources.getString(R.string.SERVICE_IS_GOING_TO_EXPIRE_TODAY);
            icon = R.drawable.icon_status_small_outline_yellow;
        }
        else if(isSubscibed){
            text = resources.getString(R.string.SUBSCRIPTION_VALID);
        }
        else if(isGoingToExpired){
                text =  resources.getString(R.string.SUBSCRIPTION_SOON_EXPIRES);
                icon = R.drawable.icon_status_small_outline_yellow;
        }
        else if(subscriptionManager.getServiceState() == ServiceState.Resigned){
            // A resigned service keeps the green icon and shows the remaining day count.
            text =  resources.getString(R.string.SUBSCRIBED_X_DAYS_LEFT, days);
        }
        else{
            // The home view shows the status startDate in the default locale's date format, plus
            // the day count.
            long elapsedDays = subscriptionManager.getStatus().elapsedDays();
            switch (client) {
                case HOME_VIEW:
                    Date date = subscriptionManager.getStatus().startDate;
                    text = resources.getString(R.string.SUBSCRIPTION_VALID_UNTIL, 
                        DateFormat.getDateInstance().format(date), elapsedDays);
                    break;
                case SUBSCRIPTION_VIEW:
                    text = resources.getString(R.string.SUBSCRIPTION_X_DAYS_LEFT, elapsedDays);
                    break;
                case UPGRADE_VIEW:
                    text = resources.getString(R.string.SERVICE_IS_GOING_TO_EXPIRE, elapsedDays);
                    break;
            }
        }
        
        // Both fields are set only here, after all branches have run.
        this.statusIcon = icon;
        this.statusText = text;
    }
    
}
