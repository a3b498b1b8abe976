/*
 * Blocks incoming SMS as part of the call-blocker feature. handleSms checks that the feature is
 * on, then looks up the sender in the contact table through buildBlockValues. On a match, it
 * records the message with SmsFilterManager, writes a log row, and returns true to mark the
 * message as handled. readStream is a separate helper that reads a stream into a string.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.SmsMessage;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class SmsCallBlockFilter implements SmsInterceptor {
    private MobileSecurityApplication application = null;
    
   /**
    * The feature check in handleSms reads this stored application; the no-arg constructor leaves
    * it null.
    */
   public SmsCallBlockFilter(MobileSecurityApplication app) {
      application = app;
   }

   @Override
    public final int getPriority() {
        return 0;
    }
   
   @Override
    public final boolean handleSms(MobileSecurityApplication application, SmsMessage msg,
             SmsFilterManager callback, SmsFilterResult fr) {
        // Builds the entry before checking the feature; it is used only when a block match is
        // found.
        if (msg == null) return false;
        
        SmsEntry m = new SmsEntry(msg.getOriginatingAddress(),
                msg.getDisplayMessageBody());
        
        boolean enabled = FeatureType.CALL_BLOCKER.isEnabled(this.application);
        if (!enabled) return false;
        
        // fr.enabled ends up true only when the sender matches the block table.
        if(fr!=null) {fr.enabled = false;}
        
        // Uses the method parameter's application, not the one stored by the constructor.
        ContentValues values = buildBlockValues(application, msg.getOriginatingAddress());
        if (values != null) {
            if(fr!=null) {fr.enabled = true;}
            callback.trackPending(m);
            SmsLogContract.insertLog(application, values);
            return true;
        }
        return false;
    }

    /**
     * Reads columns c0 and c1 from rows where c4 is 1. It returns null when the feature is off,
     * when the table is null or empty, or when findByNumber finds no row for the address.
     */
    public static ContentValues buildBlockValues(Context context, String sourceAddress) {
        ContentValues values = null;
        if (FeatureType.CALL_BLOCKER.isEnabled(context)) {
            ArrayList blockTable = ContactDatabase.queryNumbers(context,
                    new String[]{"c0", "c1"},
                    "c4= 1");
            if (blockTable != null && !blockTable.isEmpty()) {
                values = ContactDatabase.findByNumber(sourceAddress, blockTable);
            }
        }
        return values;
    }

    @Override
    public final boolean handleText(MobileSecurityApplication app, String text) {
        return false;
    }
    
    public SmsCallBlockFilter(){
        
    }

    /**
     * Appends '\n' after every line, including the last, so "a\nb" reads back as "a\nb\n". It
     * returns null if reading throws, and closes the reader either way.
     */
    public static String readStream(InputStream stream) {
        BufferedReader in = null;
        String resp = null;
        
        try {
            String line;
            StringBuilder contentBuilder = new StringBuilder();
            
            in = new BufferedReader(new InputStreamReader(stream));
            while ((line = in.readLine()) != null) {
                contentBuilder.append(line).append('\n');
            }
            resp= contentBuilder.toString();
        } catch (IOException e) {
            // no-op
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }

        return resp;
    }
}
