package com.telteno.antispam;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import com.telteno.ms.telteno_pc.R;

import java.util.ArrayList;

import app.core.BlockedCallRecorder;
import app.core.ContactDatabase;
import app.core.FeatureType;

/**
 * The NEW_OUTGOING_CALL broadcast action is sent when a outgoing call is
 * initiated.
 * 
 */
public class OutgoingCallReceiver extends BroadcastReceiver {

	public OutgoingCallReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
        FeatureType type = FeatureType.CALL_BLOCKER;

        // Supported if either resource flag is set and the feature is available
        boolean supported = (context.getResources().getBoolean(type.primaryResId) && type.isAvailable(context))
                || (context.getResources().getBoolean(type.secondaryResId) && type.isAvailable(context));
        // isAvailable is required in both branches, so this means: available and either resource
        // flag set.
        if (!supported) {
            return;
        }

        if (!FeatureType.CALL_BLOCKER.isEnabled(context)) {
            return;
        }
        if (Intent.ACTION_NEW_OUTGOING_CALL.equalsIgnoreCase(intent.getAction())) {

			String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			new StringBuilder("Received intent ").append(intent).append(" number = ").append(number);

			// Skip emergency numbers and remove them from the database
			if (PhoneNumberUtils.isEmergencyNumber(number)) {
				// Emergency numbers are never blocked, and they are also dropped from the block
				// list.
				ContactDatabase.removeNumber(number);
				return;
			}

			// Cancel the outgoing call if it is blocked
			ArrayList<ContentValues> contacts = ContactDatabase.queryNumbers(context,
	                new String[] { "c0", "c1" },
	                "c3= 1");
	        // Only rows matching "c3= 1" count for outgoing blocking; with none, the call
	        // proceeds.
	        if (contacts == null || contacts.isEmpty())
	            return;
	        
	        ContentValues contact = ContactDatabase.findByNumber(number, contacts); 
	        if (contact == null)
	        	return;	        
	        
	        // Block the call
	        if (isOrderedBroadcast()) {
	            setResultData(null);
	            // The null result data set just above cancels the call; aborting stops later
	            // receivers from seeing it.
	            abortBroadcast();
	        }
	        Toast.makeText(context.getApplicationContext(),
	        		context.getResources().getString(R.string.OUTGOING_CALL_BLOCKED),
	        		Toast.LENGTH_SHORT).show();
	        // Records with 0 here, whereas the incoming path records with 1.
	        BlockedCallRecorder.record(context, contact, 0);
		}
	}
}
