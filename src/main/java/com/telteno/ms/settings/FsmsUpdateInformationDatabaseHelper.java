/*
 * Opens FsmsUpdateInformation.db at schema version 3, which has two key/value text tables, infoxml
 * and promotionmessaging. Its static helpers replace the whole contents of a table or empty it.
 * Upgrades from older schema versions are handed to InfoXmlDatabaseUpgradeManager along with the
 * old version number.
 */
package com.telteno.ms.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Enumeration;
import java.util.Hashtable;

class FsmsUpdateInformationDatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    FsmsUpdateInformationDatabaseHelper(Context context) {
        this(context, "FsmsUpdateInformation.db");
    }

    private FsmsUpdateInformationDatabaseHelper(Context context, String name) {
        super(context, name, null, 3);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS infoxml (info_xml_keys TEXT,info_xml_values TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS promotionmessaging (promotion_messaging_keys TEXT,promotion_messaging_values TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        InfoXmlDatabaseUpgradeManager.upgradeDatabase(this.context, db, oldVersion);
    }

    /**
     * Null or empty input returns false before any transaction starts, so the table is left as it
     * was. Otherwise the drop, the recreate and the inserts share one transaction. If any insert
     * returns -1 or an SQLException occurs, the transaction is never marked successful.
     * endTransaction then rolls everything back, including the drop, and the old rows remain.
     */
    public static boolean replaceTable(SQLiteDatabase db, Hashtable<String, String> infoXmlKeys, String tableName, String keyColumnName, String valueColumnName) {
        if (infoXmlKeys == null || infoXmlKeys.isEmpty()) {
            return false;
        }
        boolean tmpReturnValue = false;
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            // Table and column names are joined into the SQL text, so they must be plain
            // identifiers. The values are passed through ContentValues instead.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + keyColumnName + " TEXT," + valueColumnName + " TEXT);");
            Enumeration<String> i = infoXmlKeys.keys();
            // One ContentValues object is reused, and both of its columns are overwritten on each
            // pass.
            ContentValues args = new ContentValues();
            boolean success = true;
            while (i.hasMoreElements()) {
                String key = (String) i.nextElement();
                String value = (String) infoXmlKeys.get(key);
                args.put(keyColumnName, key);
                args.put(valueColumnName, value);
                if (-1 == db.insert(tableName, null, args)) {
                    success = false;
                    break;
                }
            }
            if (success) {
                db.setTransactionSuccessful();
            }
            tmpReturnValue = success;
            return tmpReturnValue;
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every row but keeps the table. Returns true unless an SQLException occurs, in which
     * case the delete is rolled back.
     */
    public static boolean clearTable(SQLiteDatabase db, String tableName) {
        db.beginTransaction();
        try {
            db.delete(tableName, null, null);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
}
