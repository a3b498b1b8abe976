package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The tables of the anti-spam database: the block list, the call-blocker settings row, the log of
 * blocked messages and the log of blocked calls.
 */
final class AntiSpamDbTables {

    private AntiSpamDbTables() {
    }

    /**
     * Creates the tables. With prepopulate the settings row is written: the call blocker is off,
     * and both its switch and its block list may be edited.
     */
    static void create(Context context, SQLiteDatabase db, boolean prepopulate) {
        // c0 number, c1 name (both encrypted); c2 block incoming calls, c3 block outgoing calls,
        // c4 block SMS and MMS.
        db.execSQL("CREATE TABLE IF NOT EXISTS black_list_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "c0 TEXT UNIQUE, c1 TEXT, c2 INTEGER DEFAULT 1, c3 INTEGER DEFAULT 1, c4 INTEGER DEFAULT 1)");
        // c0 call blocker on, c1 unused, c2 on/off editable, c3 block list editable.
        db.execSQL("CREATE TABLE IF NOT EXISTS settings (c0 INTEGER, c1 INTEGER, c2 INTEGER, c3 INTEGER)");
        // c0 number, c1 name, c2 time.
        db.execSQL("CREATE TABLE IF NOT EXISTS sms_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, c0 TEXT, c1 TEXT, c2 INTEGER)");
        // c0 number, c1 name, c2 time, c3 direction (1 incoming, 0 outgoing).
        db.execSQL("CREATE TABLE IF NOT EXISTS blocked_calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, c0 TEXT, c1 TEXT, "
                + "c2 INTEGER, c3 INTEGER)");
        if (prepopulate) {
            db.execSQL("INSERT INTO settings (c0, c1, c2, c3) VALUES (0, 0, 1, 1)");
        }
    }

    /** Adds what an older database lacks; the data stays. */
    static void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        create(context, db, false);
        android.database.Cursor c = db.rawQuery("SELECT COUNT(*) FROM settings", null);
        try {
            if (c.moveToFirst() && c.getInt(0) == 0) {
                db.execSQL("INSERT INTO settings (c0, c1, c2, c3) VALUES (0, 0, 1, 1)");
            }
        } finally {
            c.close();
        }
    }
}
