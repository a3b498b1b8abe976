/*
 * Reacts to phone-state broadcasts. When the phone starts ringing for a number that
 * ContactDatabase.isBlocked accepts, onReceive silences the ringer, ends the call and starts a
 * CallLogCleanupTask on a new thread. That task restores the saved ringer mode, records the
 * blocked call, and waits up to five seconds for the call log to change. It then deletes the
 * newest log row for that number. The task uses the receiver's AudioManager, so the mode saved in
 * onReceive is the one restored in run.
 */
package com.telteno.antispam;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.ArrayList;

import app.core.BlockedCallRecorder;
import app.core.CallLogObserver;
import app.core.ContactDatabase;
import app.core.TelephonyHelper;

/**
 * Broadcast receiver registered to receive the android.intent.action.PHONE_STATE broadcast, which is sent when
 * a incoming call is received.
 *
 */
public class IncomingCallReceiver extends BroadcastReceiver {

    private final TelephonyHelper antiSpamManager = new TelephonyHelper(MobileSecurityApplication.getInstance());
    private final AudioManager audioManager = (AudioManager) MobileSecurityApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);


    
    public final class CallLogCleanupTask implements Runnable {

        private IncomingCallReceiver receiver = IncomingCallReceiver.this;

        private final String number;

        private final int ringerMode;

        /**
         * Serves both as the registered content observer and as the lock for the timed wait in
         * run.
         */
        private final CallLogObserver observer = new CallLogObserver(this);

        CallLogCleanupTask(String number, int ringerMode) {
            this.number = number;
            this.ringerMode = ringerMode;
        }

        /**
         * Runs on its own thread because it can block for up to five seconds waiting on the call
         * log.
         */
        public final void run() {
            final Context context = MobileSecurityApplication.getInstance();

            // Restore the old ringer mode
            receiver.audioManager.setRingerMode(ringerMode);

            // With a null number, only the ringer mode is restored; nothing is recorded or
            // deleted.
            if (number != null) {

                // Do nothing if there are no blocked numbers
                ArrayList<ContentValues> contacts = ContactDatabase.queryNumbers(context, new String[] { "c0", "c1" }, "c2= 1");
                if (contacts == null || contacts.isEmpty())
                    return;
                ContentValues contact = ContactDatabase.findByNumber(number, contacts);
                if (contact == null) {
                    // The cache matched a row that the query no longer returns: log the number.
                    contact = new ContentValues();
                    contact.put("c0", number);
                }

                BlockedCallRecorder.record(context, contact, 1);

                // Wait until the call log is updated
                try {
                    // wait must be called while holding the observer's monitor. After 5000 ms or
                    // an earlier wake-up the code goes on either way, and an interrupt is
                    // swallowed.
                    synchronized (observer) {
                        context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, observer);
                        observer.wait(5000);
                    }
                } catch (InterruptedException e) { }
                // Unregistered after the wait whatever its outcome, so the observer does not stay
                // attached.
                context.getContentResolver().unregisterContentObserver(observer);

                // Remove last (latest) call log entry with the given number
                int id = -1;
                Cursor c = null;
                try {
                    // The default sort order is newest first, so moveToFirst lands on the latest
                    // call from this number.
                    c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID }, CallLog.Calls.NUMBER + "=?",
                            new String[] { number }, CallLog.Calls.DEFAULT_SORT_ORDER);
                    if (c.moveToFirst()) {
                        id = c.getInt(0);
                    }
                } catch (Exception e) { }
                finally {
                    if (c != null)
                        c.close();
                }
                if (id >= 0)
                    context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[] { Integer.toString(id) });
            }
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {

        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            boolean ringing = TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE));

            if (ringing && ContactDatabase.isBlocked(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))) {

                // Get the current ringer mode and mute the phone
                int oldRingerMode = audioManager.getRingerMode();
                // The ringer is silenced before endCall so that it does not sound while the call
                // is being ended.
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                antiSpamManager.endCall();

                // Remove the entry from the call log and restore the ringer mode
                new Thread(new CallLogCleanupTask(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER), oldRingerMode)).start();
            }
        }
    }
}
