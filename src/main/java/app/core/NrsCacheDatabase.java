package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local cache of URL verdicts: table t1 with c1 the URL hash, c2 the action and c3 the expiry
 * time (0 = never).
 */
public final class NrsCacheDatabase {
    private static NrsCacheDatabase instance;
    final Helper helper;

    private NrsCacheDatabase(Context context) {
        helper = new Helper(context.getApplicationContext());
    }

    public static synchronized NrsCacheDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new NrsCacheDatabase(context);
        }
        return instance;
    }

    static final class Helper extends SQLiteOpenHelper {
        static final int MAX_ENTRIES = 1000;

        Helper(Context context) {
            super(context, "nrs_cache.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE t1 (c1 TEXT PRIMARY KEY, c2 INTEGER, c3 INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS t1");
            onCreate(db);
        }

        /**
         * Returns the entry stored for the hash, or null.
         */
        NrsCacheEntry find(String urlHash) {
            Cursor cursor = getReadableDatabase().query("t1", new String[]{"c1", "c2", "c3"}, "c1=?",
                    new String[]{urlHash}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    return new NrsCacheEntry(cursor.getString(0), cursor.getInt(1), cursor.getLong(2));
                }
                return null;
            } finally {
                cursor.close();
            }
        }

        /**
         * Deletes count rows: the soonest expiring ones first, or any rows when anyRow is set.
         */
        void deleteEntries(int count, boolean anyRow) {
            if (count <= 0) {
                return;
            }
            String inner = anyRow
                    ? "SELECT c1 FROM t1 LIMIT ?"
                    : "SELECT c1 FROM t1 WHERE c3>0 ORDER BY c3 ASC LIMIT ?";
            getWritableDatabase().execSQL("DELETE FROM t1 WHERE c1 IN (" + inner + ")",
                    new Object[]{count});
        }
    }
}
