/*
 * Watches WAP push broadcasts that carry MMS notifications while the call-blocker feature is
 * enabled. It parses the raw PDU bytes, takes the sender address, and asks SmsCallBlockFilter for
 * block values. When values come back, the broadcast is aborted if it is ordered, and the values
 * are logged through SmsLogContract.
 */
package com.telteno.antispam;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduParser;

import app.core.FeatureType;
import app.core.SmsCallBlockFilter;
import app.core.SmsLogContract;

public class MmsReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {

        if (!FeatureType.CALL_BLOCKER.isEnabled(context)) {
            return;
        }
        String action = intent.getAction();
        String type = intent.getType();

        // Both the action and the MIME type are compared ignoring case; any other push is left
        // untouched.
        if ("android.provider.Telephony.WAP_PUSH_RECEIVED".equalsIgnoreCase(action)
                && "application/vnd.wap.mms-message".equalsIgnoreCase(type)) {

            byte[] data = intent.getByteArrayExtra("data");

            if(data == null) return;

            String from = null;

            PduParser parser = new PduParser(data, false);
            GenericPdu pdu = parser.parse();
            if(pdu != null){
                EncodedStringValue encodedString = pdu.getFrom();
                if(encodedString != null){
                    from = encodedString.getString();
                }

            }

            // An unparsable PDU, a missing From field or an empty address leaves nothing to check,
            // so the message passes.
            if (from != null && from.length() > 0){
                final ContentValues values = SmsCallBlockFilter.buildBlockValues(context, from);

                if (values != null) {
                    // Aborting only applies to ordered broadcasts, and the log entry is written
                    // whether or not the abort happened.
                    if (isOrderedBroadcast()) abortBroadcast();

                    // Log the blocked event to sms / mms log
                    SmsLogContract.insertLog(context, values);
                }

            }
        }

    }
}
