package com.telteno.ms.push;

import android.os.Bundle;

import app.core.ActionReceiver;

/**
 * Receives the ordered push broadcast while a screen is in front. A push that onPushMessage
 * handles is consumed, so GcmResultReceiver posts no notification for it.
 */
public abstract class PushMessageProcessor extends ActionReceiver {
    public abstract boolean onPushMessage(Bundle bundle);

    @Override
    public boolean accept(Bundle bundle) {
        return bundle.containsKey("pns_message_type_id");
    }

    @Override
    public boolean process(Bundle bundle) {
        return onPushMessage(bundle);
    }
}
