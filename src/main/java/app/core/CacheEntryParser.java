package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.Settings;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Cache database: t1 holds entries with encrypted c5 and c7, t2 holds expiring counters; schema
 * version 6.
 */
public final class CacheEntryParser extends SQLiteOpenHelper {
    private static volatile CacheEntryParser instance;
    private static int maxEntries;
    public SQLiteDatabase database;
    private StringEncryptor2 valueCipher;

    private CacheEntryParser(Context context) {
        super(context, "ORSP_CACHE", null, 6);
		// Keyed by the device's android_id and the package name; values written under another key
		// fail to decrypt, and ensureOpen then drops t1.
		valueCipher = new StringEncryptor2(
				Settings.Secure.getString(context.getContentResolver(),
						"android_id"), context.getPackageName());
    }

    /**
     * One instance per process, built from the first caller's context; every call resets
     * maxEntries to 10000.
     */
    public static synchronized CacheEntryParser getInstance(Context context) {
        maxEntries = 10000;
        if (instance == null) {
            instance = new CacheEntryParser(context);
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS t1(c1 INTEGER PRIMARY KEY AUTOINCREMENT, c2 TEXT not null unique ON CONFLICT REPLACE,c3 INTEGER not null,c4 INTEGER not null,c5 TEXT,c6 INTEGER, c7 TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS t2 (c1 INTEGER PRIMARY KEY AUTOINCREMENT, c2 TEXT not null unique ON CONFLICT REPLACE,c3 INTEGER not null,c4 INTEGER not null )");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Order matters: t1 must exist before rows are copied out of ORSP_RESULT, and the old
        // table is dropped only after the copy, with c5 encrypted.
        if (oldVersion <= 3) {
            onCreate(db);
            HashMap<String, String> columnList = new HashMap<>();
            columnList.put("_id", "c1");
            columnList.put("sha", "c2");
            columnList.put("expires", "c3");
            columnList.put("fso_r", "c4");
            columnList.put("infname", "c5");
            columnList.put("source", "c6");
            HashSet<String> encrypt = new HashSet<>();
            encrypt.add("c5");
            PlatformUtils.migrateTable(db, "ORSP_RESULT", "t1", columnList, this.valueCipher, encrypt);
            PlatformUtils.dropTable(db, "ORSP_RESULT");
        }
        // Only exactly 4: for 3 and below, onCreate above already built t1 with c7.
        if (oldVersion == 4) {
            db.execSQL("ALTER TABLE t1 ADD COLUMN c7 TEXT");
        }
        // IF NOT EXISTS keeps this harmless when onCreate has already created t2.
        if (oldVersion <= 5) {
            db.execSQL("CREATE TABLE IF NOT EXISTS t2 (c1 INTEGER PRIMARY KEY AUTOINCREMENT, c2 TEXT not null unique ON CONFLICT REPLACE,c3 INTEGER not null,c4 INTEGER not null )");
        }
    }

    /**
     * Must run before any other method, since they use database directly. If any stored value
     * fails to decrypt, t1 is emptied; t2 is kept.
     */
    public final synchronized void ensureOpen() {
        if (this.database == null) {
            this.database = getWritableDatabase();
            if (!isDatabaseValid()) {
                PlatformUtils.dropTable(this.database, "t1");
				this.database
						.execSQL("CREATE TABLE IF NOT EXISTS t1(c1 INTEGER PRIMARY KEY AUTOINCREMENT, c2 TEXT not null unique ON CONFLICT REPLACE,c3 INTEGER not null,c4 INTEGER not null,c5 TEXT,c6 INTEGER, c7 TEXT)");
            }
        }
    }

    /**
     * Eviction runs only when a new key would go into a full table. With 10000 allowed and 10050
     * rows left after expiry, 1050 rows go. An expired row under the same key counts as new,
     * because getEntry deletes it.
     */
    public final void putEntry(CacheEntry entry) {
        // When the cache is full, drop expired rows first, then the oldest ones.
		if ((getEntry(entry.key) == null)
				&& ((int) DatabaseUtils.queryNumEntries(this.database, "t1") >= maxEntries)) {
            try {
                // Failures are ignored; the insert still goes ahead.
                this.database.execSQL("DELETE from t1 WHERE c3 < " + System.currentTimeMillis());
            } catch (SQLException e) {
            }
            int numEntries = (int) DatabaseUtils.queryNumEntries(this.database, "t1");
            if (numEntries >= maxEntries) {
                int numToDelete = maxEntries / 10;
                if (numEntries > maxEntries) {
                    numToDelete += numEntries - maxEntries;
                }
                try {
                    numEntries = (int) DatabaseUtils.queryNumEntries(this.database, "t1");
                    // The subquery picks the earliest-expiring rows and then keeps only those with
                    // c4 above 101, so it can delete fewer; the next statement removes the
                    // shortfall from any rows.
                    this.database.execSQL("DELETE from t1 WHERE c4 > 101 AND c1 IN (SELECT c1 from t1 ORDER BY c3 ASC LIMIT " + numToDelete + " )");
                    int deletedRows = numEntries - ((int) DatabaseUtils.queryNumEntries(this.database, "t1"));
                    if (numToDelete - deletedRows > 0) {
                        this.database.execSQL("DELETE from t1 WHERE c1 IN (SELECT c1 from t1 ORDER BY c3 ASC LIMIT " + (numToDelete - deletedRows) + " )");
                    }
                } catch (SQLException e2) {
                }
                DatabaseUtils.queryNumEntries(this.database, "t1");
            }
        }
        ContentValues values = new ContentValues();
        values.put("c2", entry.key);
        values.put("c3", Long.valueOf(entry.expiresAt));
        values.put("c4", Integer.valueOf(entry.status));
        values.put("c5", this.valueCipher.encrypt(entry.fileName));
        values.put("c6", Integer.valueOf(entry.source));
		values.put("c7", this.valueCipher.encrypt(entry.extra));
		// c2 is unique ON CONFLICT REPLACE, so an existing key is replaced by a new row.
		this.database.insert("t1", null, values);
    }

    /**
     * Returns null when no row exists or the row has expired; an expired row is deleted as a side
     * effect.
     */
    public final CacheEntry getEntry(String sha) {
		Cursor result = this.database.query("t1", new String[] { "c2", "c3",
				"c4", "c5", "c6", "c7" }, "c2= ?", new String[] { sha }, null,
				null, null, null);
        if (result == null) {
            return null;
        }
        result.moveToFirst();
        if (result.getCount() <= 0) {
            result.close();
            return null;
        }
        CacheEntry cacheEntry;
        long expiresAt = result.getLong(result.getColumnIndex("c3"));
		if (expiresAt > System.currentTimeMillis()) {
		    int status = result.getInt(result.getColumnIndex("c4"));
			String decrypt = this.valueCipher.decrypt(result.getString(result
					.getColumnIndex("c5")));
			int source = result.getInt(result.getColumnIndex("c6"));
			cacheEntry = new CacheEntry(sha, expiresAt, status, decrypt,
					source,
					this.valueCipher.decrypt(result.getString(result
							.getColumnIndex("c7"))));
		} else {
			this.database.delete("t1", "c2 = ?", new String[] { sha });
		    cacheEntry = null;
		}
		result.close();
        return cacheEntry;
    }

    /**
     * Returns 0 when there is no row or it has expired; an expired row is deleted.
     */
    public final int getCounter(String sha) {
		Cursor result = this.database.query("t2", new String[] { "c4", "c3" },
				"c2= ?", new String[] { sha }, null, null, null, null);
        int counter = 0;
        if (result != null) {
            if (result.moveToFirst()) {
				if (result.getLong(result.getColumnIndex("c3")) > System
						.currentTimeMillis()) {
                    counter = result.getInt(result.getColumnIndex("c4"));
                } else {
					this.database.delete("t2", "c2 = ?", new String[] { sha });
                }
            }
            result.close();
        }
        return counter;
    }

    // Checks that every stored encrypted value can still be decrypted.
    private boolean isDatabaseValid() {
        new SQLiteQueryBuilder().setTables("t1");
        Cursor result = null;
        try {
            result = this.database.query(true, "t1", new String[]{"c5", "c7"}, null, null, null, null, null, null);
            if (result != null) {
                if (result.moveToFirst()) {
                    do {
                        this.valueCipher.decrypt(result.getString(result.getColumnIndex("c5")));
                        this.valueCipher.decrypt(result.getString(result.getColumnIndex("c7")));
                    } while (result.moveToNext());
                }
                result.close();
            }
            return true;
        } catch (Exception e) {
            if (result != null) {
                result.close();
            }
            return false;
        }
    }
}
