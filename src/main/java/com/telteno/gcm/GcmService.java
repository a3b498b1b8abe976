package com.telteno.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telteno.ms.engine.MobileSecurityApplication;

import app.core.AndroidVersion;
import app.core.CloudMessageListenerService;
import app.core.GcmResultReceiver;

/**
 * A service for receiving Google Cloud Messages. Once a messages is received
 * its contents are forwarded as an ordered broadcast.
 */
public class GcmService extends CloudMessageListenerService {

    /**
     * Notification callback for incoming Google Cloud Messaging.
     * 
     * @param senderId
     *            Sender id
     * @param data
     *            Message data
     */
    @Override
    public final void onMessageReceived(String senderId, Bundle data) {
        final MobileSecurityApplication app = MobileSecurityApplication.getInstance();
        // Null or empty data is dropped before any broadcast.
        if ((data == null) || data.isEmpty()) {
            return;
        }

        if (data != null) {
            StringBuilder contentBuffer = new StringBuilder("gcm intent received, key-value content:\n");
            for (String key : data.keySet()) {
                contentBuffer.append(key).append(": ").append(data.get(key)).append('\n');
            }
        }
        // A null sender is accepted, as is the configured sender id. Messages from any other
        // sender are dropped.
        if ((senderId == null) || senderId.equals(AndroidVersion.getSenderId(app))) {
            Intent in = new Intent("98dfjkhf a97");
            in.setPackage(getPackageName());
            in.putExtra("alhkd726  eq", data);
            // This is an ordered broadcast with GcmResultReceiver as the final receiver and
            // RESULT_OK as the initial code. Delivery is limited to this app's own package.
            sendOrderedBroadcast(in, null, new GcmResultReceiver(this), null, Activity.RESULT_OK, null, null);
        }
    }
}
