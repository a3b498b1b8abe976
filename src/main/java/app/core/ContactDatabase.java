/*
 * Reads rows of the blocked-number content provider into ContentValues lists and keeps a static
 * in-memory cache of blocked numbers. reload fills the cache from a BlackListProvider with the c0
 * values of rows whose c2 is "1", and leaves out emergency numbers. isBlocked and removeNumber
 * work on that cache. All methods touching the cache synchronize on the class, so a reload cannot
 * interleave with a lookup. queryNumbers and findByNumber work on provider rows instead, matching
 * numbers with PhoneNumberUtils.compare.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;

public final class ContactDatabase {
	public static final class Columns implements BaseColumns {
        public static final Uri contentUri = Uri.parse("content://com.telteno.ms.kpn.zm.antispam.antispamprovider/black_list_settings");
        public static final ColumnWhitelist defaultColumns = new ColumnWhitelist();
    }

    private static ArrayList<String> numbers = new ArrayList<String>();

    /**
     * Returns null when the resolver yields no cursor or no rows; otherwise one ContentValues per
     * row. The cursor is closed in finally, even when a read throws.
     */
    public static synchronized ArrayList queryNumbers(Context ctx, String[] columns, String selection) {

        Cursor cursor = null;
        ArrayList results = null;
        
        try {
            if ((cursor = ctx.getContentResolver().query(Columns.contentUri, columns, selection, null, null)) == null) {
                return null;
            }
            
            if (!cursor.moveToFirst()) {
                return null;
            }
            
            results = new ArrayList<ContentValues>();
            int count = cursor.getColumnCount();

            do {
                ContentValues curRow = new ContentValues();

                for (int i = 0; i < count; i++) {
                    String colName = cursor.getColumnName(i);

                    // c0 and c1 are stored as strings, the same as unknown columns. Only c2, c3
                    // and c4 are read as longs.
                    if ("c0".equals(colName) || "c1".equals(colName)) {
                        curRow.put(colName, cursor.getString(i));
                    }
                    else if ("c2".equals(colName) || "c3".equals(colName) || "c4".equals(colName)) {
                        curRow.put(colName, cursor.getLong(i));
                    }
                    else {
                        curRow.put(colName, cursor.getString(i));
                    }
                }

                results.add(curRow);
            }
            while (cursor.moveToNext());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return results;
    }

    /**
     * Returns the first row whose c0 matches num under PhoneNumberUtils.compare, so differently
     * formatted forms of one number match. Returns null if none matches; the list must hold
     * ContentValues.
     */
    public static final ContentValues findByNumber(String num, ArrayList list) {
        for (ContentValues cur : (ArrayList<ContentValues>) list) {
            if (PhoneNumberUtils.compare(num, cur.getAsString("c0"))) {
                return cur;
            }
        }

        return null;
    }

    /**
     * Checks if the given number is in the blocked list.
     * 
     * @param num number to check
     * @return true if given number exists as blocked
     */
    public static final synchronized boolean isBlocked(String num) {
        // Emergency number check is done in reload()
        for (String cur : numbers) {
            if (PhoneNumberUtils.compare(num, cur)) {
                return true;
            }
        }

        return false;
    }

    // Reloads the cached blocked numbers, skipping emergency numbers
    static synchronized void reload(BlackListProvider provider) {
        // The cache is cleared before querying, so if the query throws, the exception is swallowed
        // and the cache stays empty.
        numbers.clear();
        Cursor cursor = null;

        try {
            cursor = provider.query(Columns.contentUri, new String[] { "c0" },
                                    "c2=?", new String[] { "1" }, null);

            if (cursor.moveToFirst()) {
                do {
                    final String num = cursor.getString(0);

                    // Emergency numbers never enter the cache, so isBlocked cannot report them as
                    // blocked.
                    if (!PhoneNumberUtils.isEmergencyNumber(num)) {
                        numbers.add(num);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception x) {
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static synchronized void removeNumber(String num) {
        // Removes only an exactly equal string, unlike the loose compare in isBlocked; a
        // differently formatted form of the same number stays cached.
        numbers.remove(num);
    }
}
