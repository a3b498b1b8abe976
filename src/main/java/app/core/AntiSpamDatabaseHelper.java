/*
 * Opens the anti-spam SQLite database file and hands table creation and schema migration to
 * AntiSpamDbTables, passing along the Context kept at construction.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class AntiSpamDatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    public AntiSpamDatabaseHelper(Context context) {
        this(context, "AntiSpam.db");
    }

    private AntiSpamDatabaseHelper(Context context, String name) {
        // Version 4 is what SQLiteOpenHelper compares with the version stored in the file to
        // decide whether onUpgrade runs.
        super(context, name, null, 4);
        this.context = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        AntiSpamDbTables.create(this.context, db, true);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AntiSpamDbTables.upgrade(this.context, db, oldVersion, newVersion);
    }
}
