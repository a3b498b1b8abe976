package app.core;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * Sends one text, split into parts as needed, off the caller's thread. Each sent intent reports
 * one part; a send that the platform refuses reports RESULT_ERROR_GENERIC_FAILURE through them.
 */
public class SmsSendThread extends Thread {
    private final String destination;
    private final String text;
    private final ArrayList<PendingIntent> sentIntents;

    public SmsSendThread(String destination, String text, ArrayList<PendingIntent> sentIntents) {
        super("SmsSendThread");
        this.destination = destination;
        this.text = text;
        this.sentIntents = sentIntents;
    }

    @Override
    public void run() {
        try {
            SmsManager sms = SmsManager.getDefault();
            ArrayList<String> parts = sms.divideMessage(text);
            ArrayList<PendingIntent> intents = new ArrayList<PendingIntent>();
            for (int i = 0; i < parts.size(); i++) {
                intents.add(sentIntents != null && !sentIntents.isEmpty()
                        ? sentIntents.get(Math.min(i, sentIntents.size() - 1)) : null);
            }
            sms.sendMultipartTextMessage(destination, null, parts, intents, null);
        } catch (RuntimeException e) {
            if (sentIntents != null) {
                for (PendingIntent pi : sentIntents) {
                    try {
                        pi.send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
                    } catch (PendingIntent.CanceledException ignored) {
                        // the caller no longer waits
                    }
                }
            }
        }
    }
}
