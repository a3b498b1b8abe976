package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * The log of blocked calls, shown in the block history.
 */
public final class BlockedCallRecorder {
    public static final Uri contentUri =
            Uri.parse("content://com.telteno.ms.kpn.zm.antispam.antispamprovider/blocked_calls");

    private BlockedCallRecorder() {
    }

    /**
     * Logs a blocked call with the number and name of its block-list row, now, and its direction
     * (1 incoming, 0 outgoing). A null row logs nothing.
     */
    public static void record(Context context, ContentValues blockRow, int direction) {
        if (blockRow == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("c0", blockRow.getAsString("c0"));
        values.put("c1", blockRow.getAsString("c1"));
        values.put("c2", System.currentTimeMillis());
        values.put("c3", direction);
        context.getContentResolver().insert(contentUri, values);
    }
}
