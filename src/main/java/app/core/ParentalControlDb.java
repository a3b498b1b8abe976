package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.reputation.OrspCommon;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The parental-control settings: whether the feature is on, which of its settings remote
 * management has locked, and the blocked or allowed state of each web-content category. Every
 * change is announced through SettingsNotifier.
 *
 * The settings table has one row with a value column and an editable column per setting; the
 * categories table has one row per category code.
 */
public final class ParentalControlDb extends SQLiteOpenHelper implements CategoryStore {
    private static ParentalControlDb instance;

    public enum Setting {
        PARENTAL_CONTROL_ENABLED, CATEGORY, CATEGORY_CONTROL_ENABLED;

        /** The value column of a setting in the settings table. */
        public static String getColumnName(Setting setting) {
            return "c" + setting.ordinal();
        }

        static String getEditableColumnName(Setting setting) {
            return "e" + setting.ordinal();
        }
    }

    private ParentalControlDb(Context context) {
        super(context, "ParentalControl.db", null, 1);
    }

    public static synchronized ParentalControlDb getInstance() {
        if (instance == null) {
            instance = new ParentalControlDb(MobileSecurityApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE settings (_id INTEGER PRIMARY KEY");
        for (Setting s : Setting.values()) {
            sql.append(", ").append(Setting.getColumnName(s)).append(" INTEGER");
            sql.append(", ").append(Setting.getEditableColumnName(s)).append(" INTEGER");
        }
        db.execSQL(sql.append(")").toString());
        db.execSQL("CREATE TABLE categories (code TEXT PRIMARY KEY, state INTEGER NOT NULL)");
        writeDefaults(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS settings");
        db.execSQL("DROP TABLE IF EXISTS categories");
        onCreate(db);
    }

    /** Off, nothing locked, category control on, every category allowed. */
    private static void writeDefaults(SQLiteDatabase db) {
        db.delete("settings", null, null);
        db.delete("categories", null, null);
        ContentValues row = new ContentValues();
        row.put("_id", 1);
        for (Setting s : Setting.values()) {
            row.put(Setting.getColumnName(s), s == Setting.PARENTAL_CONTROL_ENABLED ? 0 : 1);
            row.put(Setting.getEditableColumnName(s), 1);
        }
        db.insert("settings", null, row);
        for (OrspCommon.OrspCategory category : OrspCommon.OrspCategory.values()) {
            ContentValues c = new ContentValues();
            c.put("code", category.code);
            c.put("state", 1);
            db.insertWithOnConflict("categories", null, c, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public void resetToDefaults() {
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                writeDefaults(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        for (Setting s : Setting.values()) {
            SettingsNotifier.getInstance().notifyChanged(s);
        }
    }

    private synchronized int readInt(String column) {
        Cursor c = getReadableDatabase().query("settings", new String[] {column}, null, null, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private void writeInt(String column, int value, Setting changed) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        synchronized (this) {
            getWritableDatabase().update("settings", v, null, null);
        }
        SettingsNotifier.getInstance().notifyChanged(changed);
    }

    public boolean isParentalControlEnabled() {
        return readInt(Setting.getColumnName(Setting.PARENTAL_CONTROL_ENABLED)) != 0;
    }

    public void setParentalControlEnabled(boolean enabled) {
        writeInt(Setting.getColumnName(Setting.PARENTAL_CONTROL_ENABLED), enabled ? 1 : 0,
                Setting.PARENTAL_CONTROL_ENABLED);
    }

    /** Turns the web-category (safe browsing) control of parental control on or off. */
    public void setCategoryControlEnabled(boolean enabled) {
        writeInt(Setting.getColumnName(Setting.CATEGORY_CONTROL_ENABLED), enabled ? 1 : 0,
                Setting.CATEGORY_CONTROL_ENABLED);
    }

    /** Whether the user may change the setting: false once remote management has locked it. */
    public boolean getSetting(Setting setting) {
        return readInt(Setting.getEditableColumnName(setting)) != 0;
    }

    public void setSettingEnabled(Setting setting, boolean editable) {
        writeInt(Setting.getEditableColumnName(setting), editable ? 1 : 0, setting);
    }

    /** The first row of a table, or null when it has none; the caller closes it. */
    public synchronized Cursor queryFirstRow(String table, String selection, String[] selectionArgs) {
        Cursor c = getReadableDatabase().query(table, null, selection, selectionArgs, null, null, null, "1");
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        return c;
    }

    @Override
    public synchronized int getCategoryState(String code) {
        Cursor c = getReadableDatabase().query("categories", new String[] {"state"}, "code = ?",
                new String[] {code}, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    @Override
    public void setCategoryState(String code, boolean allowed) {
        ContentValues v = new ContentValues();
        v.put("code", code);
        v.put("state", allowed ? 1 : 0);
        synchronized (this) {
            getWritableDatabase().insertWithOnConflict("categories", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
        SettingsNotifier.getInstance().notifyChanged(Setting.CATEGORY);
    }

    /** Each category code with true when it is allowed. */
    public synchronized Hashtable<String, Boolean> getCategoryDefaults() {
        Hashtable<String, Boolean> states = new Hashtable<String, Boolean>();
        Cursor c = getReadableDatabase().query("categories", new String[] {"code", "state"}, null, null,
                null, null, null);
        try {
            while (c.moveToNext()) {
                states.put(c.getString(0), c.getInt(1) != 0);
            }
        } finally {
            c.close();
        }
        return states;
    }

    public synchronized Vector<String> getBlockedCategories() {
        Vector<String> blocked = new Vector<String>();
        Cursor c = getReadableDatabase().query("categories", new String[] {"code"}, "state = 0", null,
                null, null, "code");
        try {
            while (c.moveToNext()) {
                blocked.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return blocked;
    }
}
