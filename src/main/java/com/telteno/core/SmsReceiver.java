/*
 * Filters incoming SMS broadcasts. It builds one SmsMessage per PDU from the extras, runs each
 * through the SMS filter manager, and aborts the broadcast if any filtered message's result asks
 * for it.
 */
package com.telteno.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import app.core.FeatureSettings;
import app.core.SmsFilterManager;
import app.core.SmsFilterResult;

/**
 * Filter incoming SMS messages and abort if necessary
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {

            boolean abort = false;
            SmsFilterResult res = new SmsFilterResult();

            SmsMessage[] messages = null;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");
                // Messages keep PDU order. A null bundle leaves messages null, so nothing is
                // filtered.
                messages = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
            }

            if (messages != null) {
                // Get an instance of the helper object to filter sms messages.
                SmsFilterManager filterObject = FeatureSettings.getInstance().getSmsHelper();

                for (SmsMessage sms : messages) {
                    // One result object is reused for every message, so its flag is cleared first.
                    // Otherwise a true value from one message would carry into the next.
                    res.enabled = false;
                    if (filterObject.filterMessage(sms, res)) {
                        // Once abort is true it stays true. It counts only when filterMessage
                        // returns true.
                        abort |= res.enabled;
                    }
                }
            }

            if (abort) {
                // abortBroadcast applies only to ordered broadcasts, so non-ordered deliveries are
                // left alone.
                if (isOrderedBroadcast()) abortBroadcast();
            }
        }
    }
}
