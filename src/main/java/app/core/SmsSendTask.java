/*
 * Prepares a text message for sending: it counts the SMS parts the text splits into and stores
 * that count on the request. It then builds one sent-status broadcast per part and hands text,
 * destination and broadcasts to SmsSendThread.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.ArrayList;

final class SmsSendTask implements Runnable
{
    private SmsRequest request;
    
    SmsSendTask(final SmsRequest request) {
        this.request = request;
    }
    
    @Override
    public final void run() {
        final long messageId = this.request.messageId;
        this.request.partCount = SmsManager.getDefault().divideMessage(this.request.text).size();
        // partCount is set before onPartsCounted runs and before the per-part intents are built.
        this.request.onPartsCounted();
        final ArrayList<PendingIntent> list = new ArrayList<PendingIntent>();
        for (int i = 0; i < this.request.partCount; ++i) {
            final Intent intent = new Intent("com.telteno.common.pending_intent_sms_sent");
            intent.putExtra("extra.message_id", this.request.messageId);
            intent.putExtra("extra.msg_part_index", i);
            // Each broadcast gets a fresh request code from the shared counter, so intents for
            // different parts stay distinct PendingIntents; 1073741824 is
            // PendingIntent.FLAG_ONE_SHOT.
            list.add(PendingIntent.getBroadcast(MobileSecurityApplication.getInstance(), SmsRequest.requestCodeCounter.incrementAndGet(), intent, 1073741824));
        }
        new SmsSendThread(this.request.destination, this.request.text, list).start();
    }
}
