/*
 * Reads and writes integer settings through a content provider at SETTINGS_URI, storing each value
 * as a string under its key. getInt queries the single column named by the key and parses it,
 * falling back to 0. putInt checks that a provider answers for the URI, then writes the string
 * form with an update.
 */
package app.core;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.HashSet;

public final class SettingsProvider {
    public static final Uri SETTINGS_URI = Uri.parse("content://com.telteno.ms.kpn.zm.antispam.antispamprovider/settings");
    /**
     * Key set shared with SettingsContentProvider, which passes it on to its base class.
     */
    public static final HashSet knownKeys = new HashSet<>();

    /**
     * Being static synchronized, reads are serialized on the class lock; the result is the first
     * row's first column, or null when there is no cursor or no row.
     */
    private static synchronized String getString(Context context, String str) {
        String string = null;
        Cursor query = null;
        try {
            query = context.getContentResolver().query(SETTINGS_URI, new String[]{str}, null, null, null);
            if (query != null && query.moveToFirst()) {
                string = query.getString(0);
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return string;
    }

    public static int getInt(Context context, String key) {
        String value = getString(context, key);
        int i = 0;
        try {
            // A missing value is null and Integer.parseInt(null) throws NumberFormatException, so
            // an absent key reads as 0, the same as text such as "abc".
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return i;
        }
    }

    public static boolean putInt(MobileSecurityApplication app, String key, int value) {
        String num = Integer.toString(value);
        ContentResolver resolver = app.getContentResolver();
        // The client is acquired only to confirm that a provider exists and is released at once;
        // the write itself goes through the resolver.
        ContentProviderClient client = resolver.acquireContentProviderClient(SETTINGS_URI);
        if (client == null) {
            new StringBuilder("Settings putString() unable to find provider for: ").append(SETTINGS_URI);
            return false;
        }
        client.release();
        ContentValues vals = new ContentValues();
        vals.put(key, num);
        // Success means at least one row changed; for example putInt(app, key, 5) stores the
        // string "5".
        if (resolver.update(SETTINGS_URI, vals, null, null) > 0) {
            return true;
        }
        return false;
    }
}
