package app.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.telephony.SmsManager;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.ArrayList;

/**
 * Sends an anti-theft reply as SMS and tells the listener once every part has been reported sent
 * (or failed), or after a minute without a report.
 */
public final class ReplySender {
    private static final String ACTION_SENT = "telteno.at_reply_sent";
    private static final long TIMEOUT_MS = 60000L;
    private static int sequence = 0;

    public interface Listener {
        void onSendFinished();
    }

    private final String address;
    private final String message;
    private final Listener listener;
    public final Handler handler;
    public final Context context;
    public BroadcastReceiver receiver;
    private int partsLeft;

    public ReplySender(String address, String message, Listener listener, Handler handler) {
        this.address = address;
        this.message = message;
        this.listener = listener;
        this.handler = handler;
        this.context = MobileSecurityApplication.getInstance();
    }

    public void send() {
        SmsManager sms = SmsManager.getDefault();
        ArrayList<String> parts = sms.divideMessage(message);
        String action = ACTION_SENT + "." + nextSequence();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                synchronized (ReplySender.this) {
                    partsLeft--;
                    if (partsLeft > 0) {
                        return;
                    }
                }
                finished();
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, new IntentFilter(action), null, handler, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action), null, handler);
        }
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        for (int i = 0; i < parts.size(); i++) {
            sentIntents.add(PendingIntent.getBroadcast(context, i,
                    new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
        }
        synchronized (this) {
            partsLeft = parts.size();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finished();
            }
        }, TIMEOUT_MS);
        try {
            sms.sendMultipartTextMessage(address, null, parts, sentIntents, null);
        } catch (RuntimeException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finished();
                }
            });
        }
    }

    private static synchronized int nextSequence() {
        return ++sequence;
    }

    private void finished() {
        handler.removeCallbacksAndMessages(null);
        synchronized (this) {
            if (receiver == null) {
                return;
            }
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        listener.onSendFinished();
    }
}
