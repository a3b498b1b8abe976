/*
 * Stores the application's settings in one SQLite table that holds a single row with id 1, and
 * reads or writes them one column at a time. The Key enum maps each setting to its column and
 * lists the text columns that are kept encrypted. Typed getters and setters go through queryColumn
 * and updateSettings, and updateSettings notifies ApplicationSettingsNotifier after a one-row
 * change. The nested SQLiteOpenHelper creates the table with a default row on first open. On a
 * version change it copies the old row into memory, recreates the table, applies per-version
 * migrations and writes the surviving values back.
 */
package com.telteno.ms.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.telteno.ms.cryptography.DataEncryptor;
import com.telteno.ms.engine.MobileSecurityApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.core.ClockOffset;
import app.core.DateTimeUtils;
import app.core.PasswordUtils;
import app.core.SettingsBase;
import app.core.SqliteTableUtils;

/**
 * Application settings class
 * 
 * The class provides means to work with settings that are persisted to a single-row table in the DB
 */
public class ApplicationSettings extends SettingsBase {

    /**
     * Every date setting defaults to this zero-millisecond Date. isInitialScanDone treats it as
     * the value meaning no full scan has finished.
     */
    public static final Date EPOCH = new Date(0);

    /**
     * Setting keys; each maps a legacy column name to the current column name
     */
    public enum Key implements SettingsBase.SettingKey {
            /**
             * This key has no column in createTable. updateSettings only uses it to tell a full
             * reset apart from a single-setting change, and for it no change notice is sent.
             */
            RESET_VALUES("reset", "c0"),
            /**
             * The INTEGER PRIMARY KEY column. createDefaultValues puts 1 in it, and every update
             * and the restore after an upgrade filter on the condition that it equals 1.
             */
            SETTINGS_ROW_ID("settings_row_id", "c1"),
            ENABLE_BROWSING_PROTECTION("enable_browsing_protection", "c2"),
            LICENSE_ACCEPTANCE("license_acceptance", "c4"),
            NETWORK_TO_USE("network_to_use", "c5"),
            LAST_UPDATE_DATE("last_update_date", "c6"),
            LAST_UPDATE_NTP_DATE("last_update_ntp_date", "c7"),
            /**
             * Current column c8. Tables written before version 8000001 lack it, so onUpgrade seeds
             * it from the last update date.
             */
            LAST_ANTIVIRUS_DATABASE_UPDATE_DATE("last_db_update", "c8"),
            SCHEDULED_UPDATE_TIME("scheduled_update_time", "c9"),
            SCHEDULED_PROMOTION_TIME("scheduled_promotion_time", "c10"),
            LONG_SUBSCRIPTION_NUMBER("long_subscription_number", "c11"),
            PENDING_UPDATE ("pending_update", "c12"),
            SOFTWARE_UPDATE_PACKAGE_PATH ("software_update_package_path", "c13"),
            LAST_FULL_SCAN_DATE("last_full_scan_date", "c16"),
            VIRUS_SCAN_UPON_INSTALLATION("virus_scan_upon_installation", "c17"),
            VIRUS_SCAN_UPON_STORAGE_MOUNTED("virus_scan_upon_storage_mounted", "c18"),
            SDCARD_CONTAINS_INFECTIONS("sdcard_contains_infections", "c19"),
            SCHEDULED_SCAN("scheduled_scan", "c20"),
            SCAN_FREQUENCY("scan_frequency", "c21"),
            SCAN_DAY("scan_day", "c22"),
            /**
             * Stored as TEXT in the 24-hour form produced by the "HH:mm" formatter in
             * createDefaultValues. randomizeScanTime compares it literally with "12:00".
             */
            SCAN_TIME("scan_time", "c23"),
            
            PENDING_SMS_REGISTRATION_ACTION("pending_sms_registration_action", "c24"),
            PENDING_SMS_REGISTRATION_ACTION_DISMISSAL_COUNT("pending_sms_registration_action_dismissal_count", "c25"),
            PROMOTION_MESSAGE_URL_LAUNCHED("promotion_message_url_launched", "c26"),
            
            SHARED_MASTER_PASSWORD("shared_master_password", "c27"),
            
            INFECTION_STATUS("infection_status", "c29"),
            
            SMS_CONFIRMED_SUBSCRIPTION_PENDING_REQUEST("sms_confirmed_subscription_pending_request", "c30"),
            DEVICE_ADMIN_SHOWN_AFTER_ACTIVATION("device_admin_shown_after_activation", "c31"),
            ANTI_THEFT_SETUP_SHOWN_AFTER_ACTIVATION("anti_theft_setup_shown_after_activation", "c32"),      
            REMOTE_SETTING_FILE_VERSION("remote_setting_file_version", "c33"),
            
            SHARED_MASTER_PASSWORD_TYPE("share_master_password_type", "c35"),
            SHARED_MASTER_PASSWORD_SALT("share_master_password_salt", "c36"),
            
            GCM_CLIENT_ID("gcm_client_id", "c37"),
            GCM_REGISTRATION_APP_VERSION("gcm_registration_app_version", "c38"),
            APP_VERSION("app_version", "c39"),
            BROWSER_PLUGIN("browser_plugin", "c40"),
            SCAN_STARTED("scan_started", "c41"),
            /**
             * From here on the legacy name equals the column name, so columnNameForLegacy maps
             * these keys to themselves during the legacy rename in onUpgrade.
             */
            DOLPHIN_ADDON_ENABLED("c42", "c42"),
            EMAIL_ADDRESS("c43", "c43"),
            TRACKING_ALLOWED("c44", "c44"),
            RATE_AND_REVIEW_REQUEST_STATUS("c45", "c45"),
            
            IS_BOOT_SCAN_ENABLED("c46", "c46"),
            SAFE_ACTIVATION_CODE("c47", "c47"),
            SAFE_USER_UUID("c48", "c48"),
            EXPIRED_DIALOG_LAST_SHOWN_DATE("c49", "c49"),
            LAST_KNOWN_OS_API_VERSION("c50", "c50"),
            APP_NOTIFICATIONS("c51", "c51"),
            UI_LAUNCHED_ON_EXPIRATION_COUNT("c52", "c52"),
            /**
             * Its column is not created by createTable. onUpgrade only reads it from the backed-up
             * old row, to fold its flag into the APP_NOTIFICATIONS bit set.
             */
            @Deprecated SHOW_WIFI_WARN_NOTIFICATION("c53", "c53"),
            AV_DATA_USAGE("c54", "c54"),
            SAFE_LICENSE_UUID("c55", "c55"),
            BLOCK_NEW_APPS("c56", "c56"),
            PUSH_CLIENT_ID("c57", "c57"),
            WIFI_WARN_NOTIFICATION_SHOWN_PER_DAY_COUNT("c58", "c58"),
            ONEID_CLIENT_UUID("c59", "c59"),
            ONEID_CLIENT_PASSWORD("c60", "c60"),
            SCHEDULED_SCAN_PENDING("c61", "c61"),
            ;
        /**
         * TEXT fields to be stored encrypted
         */
        public static List<String> encryptedColumns = new ArrayList<String>() {
            {
                // getString decrypts and setString encrypts exactly the columns in this list. The
                // legacy rename in onUpgrade also uses it. Columns left out are read and written
                // as plain text.
                add(GCM_CLIENT_ID.columnName);
                add(EMAIL_ADDRESS.columnName);
                add(SAFE_ACTIVATION_CODE.columnName);
                add(SAFE_USER_UUID.columnName);
                add(SAFE_LICENSE_UUID.columnName);
                add(PUSH_CLIENT_ID.columnName);
                add(ONEID_CLIENT_UUID.columnName);
                add(ONEID_CLIENT_PASSWORD.columnName);
            }
        };

        /**
         * Linear search over all constants by legacy name. For example, "last_db_update" gives
         * "c8" and "c42" gives "c42". A name that matches no key returns null, and onUpgrade then
         * drops that old column rather than restoring it.
         */
        public static String columnNameForLegacy(String legacyName) {
            for (Key key : Key.values()) {
                if (key.legacyName.equals(legacyName)) {
                    return key.columnName;
                }
            }
            return null;
        }

        /**
         * Only needed during upgrades from tables whose columns still carry the long legacy names.
         */
        private final String legacyName;
        public final String columnName;

        private Key(String legacyName, String columnName) {
            this.legacyName = legacyName;
            this.columnName = columnName;
        }

        /**
         * Every key lives in the same single settings table.
         */
        @Override
        public final String getTableName() {
            return SettingsDbHelper.TABLE_NAME;
        }

        @Override
        public final String getColumnName() {
            return columnName;
        }
    }

    
    
    /**
     * Stored as its ordinal in NETWORK_TO_USE, and getNetworkToUse indexes values() with the
     * stored int. Reordering or inserting constants therefore changes the meaning of rows already
     * on disk.
     */
    public static enum NetworkToUseType {
        ALL_OPERATORS, OWN_OPERATOR_ONLY
    }

    /**
     * Persisted by ordinal in BROWSER_PLUGIN, and createDefaultValues writes NATIVE's ordinal.
     * Constant order is part of the stored format.
     */
    public static enum BrowserPluginMode {
        DISABLED, NATIVE, NOT_SUPPORTED
    }

    /**
     * Its ordinal goes into SHARED_MASTER_PASSWORD_TYPE: 0 for a locally hashed password and 1 for
     * one stored in the remote settings format. isSharedMasterPasswordRemoteFormat compares
     * against the ordinal.
     */
    enum SharedPasswordType {
        PASSWORD_TYPE_DEFAULT, 
        PASSWORD_TYPE_REMOTE_SETTINGS_FORMAT 
    }
    /**
     * Its single constant 0 is both the default row value and the fallback of getPendingUpdate.
     */
    public class UpdateServiceType {
        public final static int ANTIVIRUS_DATABASE = 0;
    }

    /**
     * NONE is the fallback of getPendingSmsRegistrationAction. createDefaultValues writes the
     * literal 0 for the same meaning.
     */
    public class SmsRegistrationAction {
        public static final int NONE = 0;
    }

    /**
     * WEEKLY (2) is the default scan frequency, and randomizeScanTime checks for it.
     */
    public class ScanFrequency {
        public final static int WEEKLY = 2;
    }

    /**
     * Stays null until a SettingsDbHelper is constructed. getNetworkToUse and createDefaultValues
     * call ordinal() on it, so they need initDbHelper to have run first.
     */
    private static NetworkToUseType networkToUse = null;
    private static final Date defaultLastUpdateDate = EPOCH;
    private static final Date defaultLastAntivirusDbUpdateDate = EPOCH;
    private static final Date defaultLastUpdateNtpDate = EPOCH;
    private static final Date defaultScheduledUpdateTime = EPOCH;
    private static final Date defaultScheduledPromotionTime = EPOCH;
    /**
     * Like the two scan flags below, it starts false and is set to true by the SettingsDbHelper
     * constructor. These statics are the fallbacks of the matching getters and the values written
     * into a new or reset row.
     */
    private static boolean browsingProtectionEnabled = false;
    private static final Date defaultLastFullScanDate = EPOCH;
    private static boolean virusScanUponInstallation = false;
    private static boolean virusScanUponStorageMounted = false;
    /**
     * Fixed defaults that onUpgrade writes into legacy tables and createDefaultValues writes into
     * new rows.
     */
    private static BrowserPluginMode defaultBrowserPlugin = BrowserPluginMode.NATIVE;
    private static boolean dolphinAddonEnabled = true;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ApplicationSettings instance = null;

    /**
     * Used for every column in Key.encryptedColumns, both by the typed accessors and by onUpgrade
     * through the helper's owner field.
     */
    private final DataEncryptor encryptor;
    
    /**
     * Non-static inner class, so onUpgrade and createTable can reach the owning instance's
     * encryptor, schemaHandler and createDefaultValues.
     */
    private class SettingsDbHelper extends SQLiteOpenHelper {

        public static final String DATABASE_NAME = "FsmsSettings.db";
        /**
         * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade
         * when the stored one is lower. The thresholds in onUpgrade are compared against that
         * stored version. Raising this number is the only way a change to createTable reaches
         * existing installs.
         */
        public static final int DATABASE_VERSION = 16500100;

        private static final String TABLE_NAME = "settings";

        /**
         * Set only at the end of a completed onUpgrade, and read through isUpgraded. Volatile
         * because the helper may open the database on a different thread from the reader.
         */
        private volatile boolean upgraded = false;

        private ApplicationSettings owner = ApplicationSettings.this;

        /**
         * The constructor does not open the database. It only sets the static defaults, which must
         * be in place before onCreate or onUpgrade call createDefaultValues.
         */
        SettingsDbHelper(MobileSecurityApplication context, String name) {
            super(context, name, null, DATABASE_VERSION);
            // Factory defaults used when the settings row is created
            final NetworkToUseType[] types = NetworkToUseType.values();
            context.getResources();
            // Picks the first constant, ALL_OPERATORS, as the default network choice.
            networkToUse = types[0];
            context.getResources();
            browsingProtectionEnabled = true;
            context.getResources();
            virusScanUponInstallation = true;
            context.getResources();
            virusScanUponStorageMounted = true;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // createTable also inserts the default row, so a new database starts with row 1 fully
            // populated.
            createTable(db);
            // Creates the owner's extra table in the same database, when the owner has a schema
            // handler.
            if (null != owner.schemaHandler) { owner.schemaHandler.createTable(db); }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Preserve the old values
            ContentValues contentValues = backupTableValues(db, TABLE_NAME, "backup_settings");
            // backupTableValues has already renamed and dropped the old table, so this builds the
            // current schema and inserts a default row. The restored values later overwrite that
            // row column by column. Every value in the backup is held as a string.
            createTable(db);
            // Restore

            if (oldVersion < 8000001) {
            
                // Tables older than this still use the long legacy names, so both the read and the
                // write here go through legacyName. getAsLong parses the stored string and yields
                // null when the column was absent.
                final Long lastUpdateDate = contentValues.getAsLong(Key.LAST_UPDATE_DATE.legacyName);
                
                // Seed the antivirus database update date from the last update date
                contentValues.put(Key.LAST_ANTIVIRUS_DATABASE_UPDATE_DATE.legacyName, lastUpdateDate);

            }
            
            if (oldVersion < 9000000) {
                // Setting this to 0 makes isLicenseAccepted report false after restore, so the
                // license has to be accepted again.
                contentValues.put(Key.LICENSE_ACCEPTANCE.legacyName, 0);
            }

            // Holds the values actually written back, keyed by current column names.
            ContentValues contentValuesEnc = new ContentValues();
            // Before 9000000 the table used legacy names. Defaults are first added for columns
            // that did not exist then, and each entry is then renamed through columnNameForLegacy.
            // Names that map to nothing are dropped, and values for encrypted columns are
            // encrypted.
            if (oldVersion < 9000000) {
                contentValues.put(Key.BROWSER_PLUGIN.legacyName, defaultBrowserPlugin.ordinal());
                contentValues.put(Key.SCAN_STARTED.legacyName, false);
                contentValues.put(Key.DOLPHIN_ADDON_ENABLED.legacyName, dolphinAddonEnabled?1:0);
                // Map legacy column names to current ones, encrypting where needed
                for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
                    String newName = Key.columnNameForLegacy(entry.getKey().toString());
                    if (newName != null) {
                        Object object = entry.getValue();
                        // Each value is converted to its string form, and a null stays null.
                        String value = object == null ? null : object.toString();
                        if (Key.encryptedColumns.contains(newName)) {
                            value = owner.encryptor.encrypt(value);
                        }
                        contentValuesEnc.put(newName, value);
                    }
                }
            } else {
                // Newer tables already use current names, so the backup itself is reused. This is
                // the same object, so later puts into contentValuesEnc also appear in
                // contentValues.
                contentValuesEnc = contentValues;
            }

            if (oldVersion < 15400000) {
                // Only rows written before 15400000 have their scan time randomized, and it is
                // done after the rename so the current column names are present.
                randomizeScanTime(contentValuesEnc);
            }

            if (oldVersion < 16400100) {
                // Runs only when the old row has both separate flag columns, and merges them into
                // one FsmsNotification bit set. For example, app=1 and wifi=0 give
                // BROWSER_ENFORCEMENT, INSTALLED_APP_IS_SAFE, TRUSTED_BANKING_SITE,
                // APP_NOTIFICATIONS and IN_APP_PUSH. The last two are added whatever the old flags
                // were.
                if (contentValues.containsKey(Key.APP_NOTIFICATIONS.columnName) &&
                        contentValues.containsKey(Key.SHOW_WIFI_WARN_NOTIFICATION.columnName)) {
                    boolean appNoti = contentValues.getAsInteger(Key.APP_NOTIFICATIONS.columnName) > 0;
                    boolean wifiNoti = contentValues.getAsInteger(Key.SHOW_WIFI_WARN_NOTIFICATION.columnName) > 0;

                    EnumSet<FsmsNotification> set = EnumSet.noneOf(FsmsNotification.class);
                    if (appNoti) { // Copy app noti settings to other app noti fields
                        set.add(FsmsNotification.SHOW_BROWSER_ENFORCEMENT_NOTIFICATION);
                        set.add(FsmsNotification.SHOW_INSTALLED_APP_IS_SAFE_NOTIFICATION);
                        set.add(FsmsNotification.SHOW_TRUSTED_BANKING_SITE_NOTIFICATION);
                    }
                    if (wifiNoti) { // copy wifi noti
                        set.add(FsmsNotification.SHOW_WIFI_WARN_NOTIFICATION);
                    }
                    set.add(FsmsNotification.SHOW_APP_NOTIFICATIONS);
                    set.add(FsmsNotification.SHOW_IN_APP_PUSH_NOTIFICATION);
                    int flags = FsmsNotification.toFlags(set);
                    contentValuesEnc.put(Key.APP_NOTIFICATIONS.columnName, flags);
                }
            } else if (oldVersion < 16400200) {
                // Rows from 16400100 up to 16400199 already hold a bit set, which is widened here.
                // The order of the two checks matters. For example, a set holding only WIFI_WARN
                // fails the first check and then gains APP_NOTIFICATIONS, ending as {WIFI_WARN,
                // APP_NOTIFICATIONS} without the three app flags.
                int flags = contentValues.getAsInteger(Key.APP_NOTIFICATIONS.columnName);
                EnumSet<FsmsNotification> set = FsmsNotification.fromFlags(flags);
                if (set.contains(FsmsNotification.SHOW_APP_NOTIFICATIONS)) { // Set other app noti setting as well
                    set.add(FsmsNotification.SHOW_BROWSER_ENFORCEMENT_NOTIFICATION);
                    set.add(FsmsNotification.SHOW_INSTALLED_APP_IS_SAFE_NOTIFICATION);
                    set.add(FsmsNotification.SHOW_TRUSTED_BANKING_SITE_NOTIFICATION);
                }
                if (set.contains(FsmsNotification.SHOW_WIFI_WARN_NOTIFICATION) ||
                        set.contains(FsmsNotification.SHOW_IN_APP_PUSH_NOTIFICATION)) {
                    set.add(FsmsNotification.SHOW_APP_NOTIFICATIONS);
                }
                flags = FsmsNotification.toFlags(set);
                contentValuesEnc.put(Key.APP_NOTIFICATIONS.columnName, flags);
            }

            if (oldVersion < 16500000) {
                // Before 16500000 these text columns were stored in plain text. Each non-null old
                // value is encrypted and replaces the copy in contentValuesEnc, while null values
                // are left as restored.
                final Key [] keysToStoreEncrypted
                        = { Key.GCM_CLIENT_ID, Key.SAFE_ACTIVATION_CODE, Key.SAFE_USER_UUID, Key.SAFE_LICENSE_UUID,
                            Key.PUSH_CLIENT_ID, Key.ONEID_CLIENT_UUID, Key.ONEID_CLIENT_PASSWORD, };

                for (Key toEncrypt : keysToStoreEncrypted) {
                    final String columnName = toEncrypt.columnName;
                    if (contentValues.containsKey(toEncrypt.columnName)) {
                        String stringToEncrypt = contentValues.getAsString(toEncrypt.columnName);
                        if (null != stringToEncrypt) {
                            final String encrypted = owner.encryptor.encrypt(stringToEncrypt);
                            contentValuesEnc.put(toEncrypt.columnName, encrypted);
                        }
                    }
                }
            }

            // Restore the settings
            restoreRows(db, TABLE_NAME, Key.SETTINGS_ROW_ID.columnName + "=1", contentValuesEnc);
            // Remove the stale market settings table
            SqliteTableUtils.dropTable(db, "android_market_settings");

            // Checked after the restore so the owner's extra table exists whichever path created
            // the database.
            if (null != owner.schemaHandler) { owner.schemaHandler.ensureTable(db); }
            // Set last, so isUpgraded reports true only after every migration step and the restore
            // have completed.
            upgraded = true;

        }

        /**
         * Queries the freshly created table only to learn its column names. Only backup entries
         * whose names still exist are copied, which keeps columns that were removed out of the
         * update. Values are written as strings, and SQLite's column affinity stores numeric text
         * in INTEGER columns as numbers. Returns false when the table has no row or no column
         * overlaps; otherwise it returns whether the update touched a row.
         */
        private static boolean restoreRows(SQLiteDatabase db, String table, String where, ContentValues contentValues) {

            Cursor cursor = null;
            boolean ret = false;
            try {

                // No WHERE clause is needed because the table holds only its single default row at
                // this point.
                cursor = db.query(table, null, null , null, null, null, null);
                if (cursor.moveToFirst()) {

                    final String[] columnNames = cursor.getColumnNames();
                    ContentValues filtered = new ContentValues();
                    for (String colName : columnNames) {
                        if (contentValues.containsKey(colName)) {
                            filtered.put(colName, contentValues.getAsString(colName));
                        }
                    }
                    // An update with no columns cannot be run, so an empty overlap returns early.
                    if (0 == filtered.size()) { return false; }
                    ret = 0 != db.update(table, filtered, where, null);
                }
            } finally {
                if (null != cursor) { cursor.close(); cursor = null; }
            }
            return ret;


        }

        /**
         * Renames the live table, copies the first row of the renamed table into ContentValues
         * with every value read by getString, then drops the renamed table. When this returns the
         * original table no longer exists, so the caller must recreate it. A table without rows
         * gives empty values, and every migration check then finds nothing.
         */
        private static ContentValues backupTableValues(SQLiteDatabase db, String table, String tmpTable) {
            int columnCount;

            db.execSQL("ALTER TABLE " + table + " RENAME TO " + tmpTable);
            ContentValues contentValues = new ContentValues();
            Cursor cursor = null;
            try {

                cursor = db.query(tmpTable, null, null , null, null, null, null);

                if (null != cursor && cursor.moveToFirst()) {
                    columnCount = cursor.getColumnCount();

                    for (int i = 0; i < columnCount; i++) {
                        // Reading each value with getString keeps SQL NULL as null and turns
                        // numbers into their text form. That text is what the getAs* calls in
                        // onUpgrade parse.
                        contentValues.put(cursor.getColumnName(i), cursor.getString(i));
                    }

                }
            } finally {
                if (null != cursor) { cursor.close(); cursor = null; }
            }
            // Dropped only after the cursor is closed and all values are in memory.
            db.execSQL("DROP TABLE IF EXISTS " + tmpTable);
            return contentValues;

        }

        /**
         * IF NOT EXISTS leaves an existing table unchanged, which is why onUpgrade removes the old
         * table first. Adding a key needs a column here, a value in createDefaultValues and a
         * higher DATABASE_VERSION. Every NOT NULL column needs a default, or the insert below
         * fails.
         */
        private void createTable(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + Key.SETTINGS_ROW_ID.columnName + " INTEGER PRIMARY KEY ASC,"
                    + Key.PENDING_UPDATE.columnName + " INTEGER NOT NULL,"
                    + Key.LICENSE_ACCEPTANCE.columnName + " INTEGER NOT NULL,"
                    + Key.NETWORK_TO_USE.columnName + " INTEGER NOT NULL,"
                    + Key.LAST_UPDATE_DATE.columnName + " INTEGER NOT NULL,"
                    + Key.SCHEDULED_UPDATE_TIME.columnName + " INTEGER NOT NULL,"
                    + Key.SCHEDULED_PROMOTION_TIME.columnName + " INTEGER NOT NULL,"
                    + Key.SOFTWARE_UPDATE_PACKAGE_PATH.columnName + " TEXT,"
                    + Key.LONG_SUBSCRIPTION_NUMBER.columnName + " TEXT,"
                    + Key.LAST_FULL_SCAN_DATE.columnName + " TEXT,"
                    + Key.VIRUS_SCAN_UPON_INSTALLATION.columnName + " INTEGER NOT NULL,"
                    + Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED.columnName + " INTEGER NOT NULL,"
                    + Key.SDCARD_CONTAINS_INFECTIONS.columnName + " INTEGER NOT NULL,"
                    + Key.SMS_CONFIRMED_SUBSCRIPTION_PENDING_REQUEST.columnName + " INTEGER NOT NULL,"
                    + Key.PENDING_SMS_REGISTRATION_ACTION.columnName + " INTEGER NOT NULL,"
                    + Key.PENDING_SMS_REGISTRATION_ACTION_DISMISSAL_COUNT.columnName + " INTEGER NOT NULL,"
                    + Key.PROMOTION_MESSAGE_URL_LAUNCHED.columnName + " INTEGER NOT NULL,"
                    + Key.SHARED_MASTER_PASSWORD.columnName + " TEXT,"
                    + Key.LAST_UPDATE_NTP_DATE.columnName + " INTEGER NOT NULL,"
                    + Key.SCHEDULED_SCAN.columnName + " INTEGER NOT NULL,"
                    + Key.SCAN_FREQUENCY.columnName + " INTEGER NOT NULL,"
                    + Key.SCAN_DAY.columnName + " INTEGER NOT NULL,"
                    + Key.SCAN_TIME.columnName + " TEXT,"
                    + Key.INFECTION_STATUS.columnName + " INTEGER NOT NULL,"
                    + Key.LAST_ANTIVIRUS_DATABASE_UPDATE_DATE.columnName + " INTEGER NOT NULL,"
                    + Key.DEVICE_ADMIN_SHOWN_AFTER_ACTIVATION.columnName + " INTEGER NOT NULL,"
                    + Key.ANTI_THEFT_SETUP_SHOWN_AFTER_ACTIVATION.columnName + " INTEGER NOT NULL,"
                    + Key.ENABLE_BROWSING_PROTECTION.columnName + " INTEGER NOT NULL,"
                    + Key.REMOTE_SETTING_FILE_VERSION.columnName + " TEXT,"
                    + Key.SHARED_MASTER_PASSWORD_TYPE.columnName + " INTEGER NOT NULL,"
                    + Key.SHARED_MASTER_PASSWORD_SALT.columnName + " TEXT,"
                    + Key.GCM_CLIENT_ID.columnName + " TEXT,"
                    + Key.GCM_REGISTRATION_APP_VERSION.columnName + " TEXT,"
                    + Key.APP_VERSION.columnName + " INTEGER NOT NULL,"
                    + Key.BROWSER_PLUGIN.columnName + " INTEGER NOT NULL,"
                    + Key.SCAN_STARTED.columnName + " INTEGER NOT NULL,"
                    + Key.DOLPHIN_ADDON_ENABLED.columnName + " INTEGER NOT NULL,"
                    + Key.EMAIL_ADDRESS.columnName + " TEXT,"
                    + Key.TRACKING_ALLOWED.columnName + " INTEGER NOT NULL,"
                    + Key.RATE_AND_REVIEW_REQUEST_STATUS.columnName + " INTEGER NOT NULL,"
                    + Key.IS_BOOT_SCAN_ENABLED.columnName + " INTEGER NOT NULL,"
                    + Key.SAFE_ACTIVATION_CODE.columnName + " TEXT,"
                    + Key.SAFE_USER_UUID.columnName + " TEXT,"
                    + Key.EXPIRED_DIALOG_LAST_SHOWN_DATE.columnName + " INTEGER NOT NULL,"
                    + Key.LAST_KNOWN_OS_API_VERSION.columnName + " INTEGER NOT NULL,"
                    + Key.APP_NOTIFICATIONS.columnName + " INTEGER NOT NULL,"
                    + Key.UI_LAUNCHED_ON_EXPIRATION_COUNT.columnName + " INTEGER NOT NULL,"
                    + Key.AV_DATA_USAGE.columnName + " INTEGER NOT NULL,"
                    + Key.SAFE_LICENSE_UUID.columnName + " TEXT,"
                    + Key.BLOCK_NEW_APPS.columnName + " INTEGER NOT NULL,"
                    + Key.PUSH_CLIENT_ID.columnName + " TEXT,"
                    + Key.WIFI_WARN_NOTIFICATION_SHOWN_PER_DAY_COUNT.columnName + " INTEGER NOT NULL,"
                    + Key.ONEID_CLIENT_UUID.columnName + " TEXT,"
                    + Key.ONEID_CLIENT_PASSWORD.columnName + " TEXT,"
                    + Key.SCHEDULED_SCAN_PENDING.columnName + " INTEGER NOT NULL"
                    + ");");
            // Inserts the factory row with id 1. This is the only row the table ever holds.
            final long insertedId = db.insert(TABLE_NAME, null, createDefaultValues());

            // insert reports failure with -1 instead of throwing, so it is converted here into an
            // exception from onCreate or onUpgrade.
            if (-1 == insertedId) { throw new SQLiteException();

            }
        }
    }

    /**
     * Acts only when SCHEDULED_SCAN is present. With scheduling on, the time is replaced only when
     * the stored schedule is day 6, WEEKLY and exactly "12:00". With scheduling off, it is always
     * replaced. getAsInteger parses the string values that come from an upgrade, so "1" counts as
     * on.
     */
    public static void randomizeScanTime(ContentValues contentValuesEnc) {
        if (contentValuesEnc.containsKey(Key.SCHEDULED_SCAN.columnName)) {
            final int flag = contentValuesEnc.getAsInteger(Key.SCHEDULED_SCAN.columnName);
            if (1 == flag) {
                // check scan day and freq, and time
                if (6 == contentValuesEnc.getAsInteger(Key.SCAN_DAY.columnName)
                        && ScanFrequency.WEEKLY == contentValuesEnc.getAsInteger(Key.SCAN_FREQUENCY.columnName)
                        && contentValuesEnc.getAsString(Key.SCAN_TIME.columnName).equals("12:00")) {
                    Random rnd = new Random();
                    final int minutes = rnd.nextInt(60); // in minutes
                    // nextInt(3) gives 0 to 2, so the hour is 9 to 11 and the new time falls from
                    // 9:00 up to 11:59. For example, draws of 2 and 7 give formatTime(11, 7).
                    final int desiredHour = 9 + rnd.nextInt(3); // ranging from 9 to 11 as an hour.

                    final String toStoreScanTime = DateTimeUtils.formatTime(desiredHour, minutes);
                    contentValuesEnc.put(Key.SCAN_TIME.columnName, toStoreScanTime);
                }

            } else {
                Random rnd = new Random();
                final int minutes = rnd.nextInt(60); // in minutes
                final int desiredHour = 9 + rnd.nextInt(3); // ranging from 9 to 11 as an hour.

                final String toStoreScanTime = DateTimeUtils.formatTime(desiredHour, minutes);
                contentValuesEnc.put(Key.SCAN_TIME.columnName, toStoreScanTime);

            }

        }

    }

    /**
     * @return  Singleton instance of {@link ApplicationSettings}.
     */
    public synchronized static ApplicationSettings getInstance() {
        // Lazy creation under the class lock, so concurrent first calls share one instance.
        if (null == instance) { instance = new ApplicationSettings(); } return instance;
    }

    // Singleton
    private ApplicationSettings() {
        MobileSecurityApplication.getInstance();
        // The encryptor is fetched once and kept for the singleton's lifetime.
        this.encryptor = MobileSecurityApplication.getDataEncryptor();
    }

    @Override
    protected final void initDbHelper() {
        // Building the helper only sets the static defaults. The file is opened, and onCreate or
        // onUpgrade run, on the first getReadableDatabase or getWritableDatabase call.
        databaseHelper = new SettingsDbHelper(MobileSecurityApplication.getInstance(), SettingsDbHelper.DATABASE_NAME);
    }

    @Override
    protected final void onSettingChanged(SettingKey setting) {
        // Settings keys of other types are ignored, and only Key values reach the notifier.
        if (null != setting && setting instanceof Key) {
            ApplicationSettingsNotifier.getInstance().notifySettingChanged((Key) setting);
        }
    }

    /**
     * Gets value for database upgrade status
     * @return  true if version has been upgraded
     */
    public final synchronized boolean isUpgraded() {
        // databaseHelper must be the SettingsDbHelper created by initDbHelper.
        return ((SettingsDbHelper)databaseHelper).upgraded;
    }
    
    /**
     * Returns null only when queryColumn found no row or the query failed. A successful read never
     * yields null here.
     */
    public final synchronized Integer getInteger(Key settingsKey) {
        Integer ret = null;
        Cursor cursor = queryColumn(settingsKey);
        if (null != cursor) {
            // queryColumn asked for one column, so the value is always at index 0.
            ret = cursor.getInt(0);
            cursor.close();
            cursor = null;
        }
        return ret;
    }
    
    /**
     * True only when updateSettings changed exactly one row, and in that case listeners for the
     * key are notified.
     */
    public final synchronized boolean setInteger(Key settingsKey, int value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(settingsKey.columnName, value);
        return updateSettings(settingsKey, contentValues);
    }

    /**
     * Only 0 and 1 map to false and true. Any other value, such as 2 or -1, returns null, so the
     * getBooleanOrDefault callers fall back to their defaults. For example, a stored 2 makes
     * isBrowsingProtectionEnabled return the static default true.
     */
    public final synchronized Boolean getBoolean(Key settingsKey) {
        Boolean ret = null;
        Cursor cursor = queryColumn(settingsKey);
        if (null != cursor) {
            final int value = cursor.getInt(0);
            cursor.close();
            cursor = null;
            if (value >= 0 && value <= 1) {
                ret = 1 == value;
            }
        }
        return ret;
    }
    public final synchronized boolean setBoolean(Key settingsKey, boolean value) {
        ContentValues contentValues = new ContentValues();
        // Booleans are stored as 1 or 0 so getBoolean's range check accepts them.
        contentValues.put(settingsKey.columnName, value ? 1 : 0);
        return updateSettings(settingsKey, contentValues);
    }
    public final synchronized Date getDate(Key settingsKey) {
        Date ret = null;
        Cursor cursor = queryColumn(settingsKey);
        if (null != cursor) {
            // The column holds epoch milliseconds as written by setDate.
            ret = new Date(cursor.getLong(0));
            cursor.close();
            cursor = null;
        }
        return ret;
    }
    /**
     * value must be non-null, because its milliseconds are what gets stored.
     */
    public final synchronized boolean setDate(Key settingsKey, Date value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(settingsKey.columnName, value.getTime());
        return updateSettings(settingsKey, contentValues);
    }
    public final synchronized String getString(Key settingsKey) {
        String ret = null;
        Cursor cursor = queryColumn(settingsKey);
        if (null != cursor) {
            ret = cursor.getString(0);
            // Decrypted after reading, so callers always see plain text for encrypted columns.
            if (Key.encryptedColumns.contains(settingsKey.columnName)) {
                ret = this.encryptor.decrypt(ret);
            }
            cursor.close();
            cursor = null;
        }
        return ret;
    }
    public final synchronized boolean setString(Key settingsKey, String value) {
        // Callers pass plain text, and encryption happens here only for the columns in
        // Key.encryptedColumns.
        boolean isEncryptionNeeded = Key.encryptedColumns.contains(settingsKey.columnName);

        ContentValues contentValues = new ContentValues();
        if (isEncryptionNeeded) { // encrypt
            value = this.encryptor.encrypt(value);
        }
        contentValues.put(settingsKey.columnName, value);
        return updateSettings(settingsKey, contentValues);
    }

    // If the value is not set, returns a default value. A valid value could be null, so the given default (which itself could be null) could be returned.
    private synchronized Integer getIntegerOrDefault(Key settingsKey, Integer defaultValue) {
        // null from getInteger means no row or a failed query, not a stored SQL NULL.
        Integer ret = getInteger(settingsKey);
        if (null == ret) { ret = defaultValue; }
        return ret;
    }
    private synchronized Boolean getBooleanOrDefault(Key settingsKey, Boolean defaultValue) {
        // null also covers stored values outside 0 and 1, as explained in getBoolean.
        Boolean ret = getBoolean(settingsKey);
        if (null == ret) { ret = defaultValue; }
        return ret;
    }
    private synchronized String getStringOrDefault(Key settingsKey, String defaultValue) {
        // Encrypted columns arrive here already decrypted by getString.
        String ret = getString(settingsKey);
        if (null == ret) { ret = defaultValue; }
        return ret;
    }
    /**
     * Reads the cursor directly rather than through getDate. The default is used only when there
     * is no row or the query fails, so a stored 0 is returned as Date(0), not as the default.
     */
    private synchronized Date getDateOrDefault(Key settingsKey, Date defaultValue) {
        Date ret = null;
        Cursor cursor = queryColumn(settingsKey);
        if (null != cursor) {
            ret = new Date(cursor.getLong(0));
            cursor.close();
            cursor = null;
        } else {
            ret = defaultValue;
        }
        return ret;
    }

    // Boolean settings
    final synchronized boolean setBooleanField(Key toSet, boolean b) { return super.setBooleanValue(toSet, b); }

    /**
     * The fallback is the static set to true by the helper constructor.
     */
    public final synchronized boolean isBrowsingProtectionEnabled() { return getBooleanOrDefault(Key.ENABLE_BROWSING_PROTECTION, browsingProtectionEnabled); }
    public final synchronized boolean setBrowsingProtectionEnabled(boolean value) { return setBoolean(Key.ENABLE_BROWSING_PROTECTION, value); }
    public final synchronized boolean isScanStarted() { return getBooleanOrDefault(Key.SCAN_STARTED, false); }
    
    public final synchronized Date getLastFullScanDate() {
        // The factory row stores EPOCH's 0, so a fresh row returns Date(0).
        return getDateOrDefault(Key.LAST_FULL_SCAN_DATE, defaultLastFullScanDate);
    }
    public final synchronized boolean setLastFullScanDate(Date date) {
        ContentValues contentValues= new ContentValues();
        // Stored as epoch milliseconds, like the other date setters. date must be non-null.
        contentValues.put(Key.LAST_FULL_SCAN_DATE.columnName, date.getTime());
        return updateSettings(Key.LAST_FULL_SCAN_DATE, contentValues);
    }
    /** True once a full scan has finished, that is when a last full scan date is stored. */
    public final synchronized boolean isInitialScanDone() {
        // EPOCH is what createDefaultValues writes, so a new or reset row reads as no scan done.
        final Date date = getLastFullScanDate();
        return date != null && !EPOCH.equals(date);
    }
    /** True while the product still waits for its activation: no activation id is stored yet. */
    public final synchronized boolean isActivationPending() {
        // The activation id comes from FsmsUpdateInformation, not from this table, and an empty
        // string counts as pending.
        final String activationId = FsmsUpdateInformation.getInstance(MobileSecurityApplication.getInstance()).getActivationId();
        return activationId == null || activationId.length() == 0;
    }
    /**
     * Forgets a failed activation: the account codes are cleared and the setup questions that
     * follow an activation will be asked again.
     */
    public final synchronized void resetActivation() {
        // Each column is cleared with its own update, so listeners get one notice per key. putNull
        // is written directly, so null never reaches the encryptor.
        for (Key key : new Key[] { Key.SAFE_ACTIVATION_CODE, Key.SAFE_USER_UUID, Key.SAFE_LICENSE_UUID }) {
            ContentValues contentValues = new ContentValues();
            contentValues.putNull(key.columnName);
            updateSettings(key, contentValues);
        }
        // Clearing both flags lets the post-activation screens be shown again.
        setBoolean(Key.DEVICE_ADMIN_SHOWN_AFTER_ACTIVATION, false);
        setBoolean(Key.ANTI_THEFT_SETUP_SHOWN_AFTER_ACTIVATION, false);
    }
    /**
     * Falls back to the static default the helper constructor sets to true.
     */
    public final synchronized boolean isVirusScanUponStorageMounted() { return getBooleanOrDefault(Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED, virusScanUponStorageMounted); }
    public final synchronized boolean setVirusScanUponStorageMounted(boolean value) { return setBoolean(Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED, value); }
    /**
     * Same fallback rule as the storage-mounted flag.
     */
    public final synchronized boolean isVirusScanUponInstallation() { return getBooleanOrDefault(Key.VIRUS_SCAN_UPON_INSTALLATION, virusScanUponInstallation); }
    public final synchronized boolean setVirusScanUponInstallation(boolean value) { return setBoolean(Key.VIRUS_SCAN_UPON_INSTALLATION, value); }
    // Marks the device admin screen as shown
    public final synchronized boolean isDeviceAdminShownAfterActivation() { return setBoolean(Key.DEVICE_ADMIN_SHOWN_AFTER_ACTIVATION, true); }
    /**
     * Reads the flag, defaulting to false when there is no row or the stored value is outside 0
     * and 1.
     */
    public final synchronized boolean hasDeviceAdminShownAfterActivation() { return getBooleanOrDefault(Key.DEVICE_ADMIN_SHOWN_AFTER_ACTIVATION, false); }
    // Marks the anti-theft setup as shown
    public final synchronized boolean isAntiTheftSetupShownAfterActivation() { return setBoolean(Key.ANTI_THEFT_SETUP_SHOWN_AFTER_ACTIVATION, true); }
    /**
     * Reads the flag that isAntiTheftSetupShownAfterActivation sets to true.
     */
    public final synchronized boolean hasAntiTheftSetupShownAfterActivation() { return getBooleanOrDefault(Key.ANTI_THEFT_SETUP_SHOWN_AFTER_ACTIVATION, false); }

    // Integer settings
    public final synchronized boolean setPendingUpdate(int pendingUpdate) { return setInteger(Key.PENDING_UPDATE, pendingUpdate); }
    /**
     * Falls back to ANTIVIRUS_DATABASE (0) when no row can be read.
     */
    public final synchronized int getPendingUpdate() { return getIntegerOrDefault(Key.PENDING_UPDATE, UpdateServiceType.ANTIVIRUS_DATABASE); }

    // License acceptance
    public final synchronized boolean isLicenseAccepted() { return getBooleanOrDefault(Key.LICENSE_ACCEPTANCE, false); }
    /**
     * Writes 1 into LICENSE_ACCEPTANCE, and listeners are notified on success.
     */
    public final synchronized boolean acceptLicense() { return setBoolean(Key.LICENSE_ACCEPTANCE, true); }

    public final synchronized NetworkToUseType getNetworkToUse() {
        // The stored int is used as an array index. For example, 1 gives OWN_OPERATOR_ONLY, and a
        // stored value outside 0 to 1 throws ArrayIndexOutOfBoundsException.
        Integer val = getIntegerOrDefault(Key.NETWORK_TO_USE, networkToUse.ordinal());
        return NetworkToUseType.values()[val];
    }
    
    
    public final synchronized Date getLastUpdateDate() {
        // Returns Date(0) when the row still has its factory value.
        return getDateOrDefault(Key.LAST_UPDATE_DATE, defaultLastUpdateDate);
    }
    
    
    public final synchronized boolean setLastUpdateDate(Date lastUpdateDate) {
        ContentValues contentValues = new ContentValues();
        // Stored as epoch milliseconds, and lastUpdateDate must be non-null.
        contentValues.put(Key.LAST_UPDATE_DATE.columnName, lastUpdateDate.getTime());
        return updateSettings(Key.LAST_UPDATE_DATE, contentValues);
    }
    public final synchronized Date getScheduledUpdateTime() {
        // Returns EPOCH only when no row can be read. A stored 0 is also read as Date(0).
        return getDateOrDefault(Key.SCHEDULED_UPDATE_TIME, defaultScheduledUpdateTime);
    }
    public final synchronized Date getScheduledPromotionTime() {
        // Same rule as getScheduledUpdateTime.
        return getDateOrDefault(Key.SCHEDULED_PROMOTION_TIME, defaultScheduledPromotionTime);
    }
    public final synchronized boolean setScheduledPromotionTime(Date date) {
        ContentValues contentValues = new ContentValues();
        // date must be non-null because its milliseconds are stored.
        contentValues.put(Key.SCHEDULED_PROMOTION_TIME.columnName, date.getTime());
        return updateSettings(Key.SCHEDULED_PROMOTION_TIME, contentValues);
    }
    /**
     * Takes raw epoch milliseconds rather than a Date, unlike the other date setters.
     */
    public final synchronized boolean setScheduledUpdateTime(long time) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Key.SCHEDULED_UPDATE_TIME.columnName, time);
        return updateSettings(Key.SCHEDULED_UPDATE_TIME, contentValues);
    }
    /**
     * Not an encrypted column, so the number is stored as given.
     */
    public final synchronized boolean setLongSubscriptionNumber(String longSubscriptionNumber) { return setString(Key.LONG_SUBSCRIPTION_NUMBER, longSubscriptionNumber); }
    public final synchronized boolean setRemoteSettingFileVersion(String version) { return setString(Key.REMOTE_SETTING_FILE_VERSION, version); }
    /**
     * Returns null both when nothing is stored and when no row can be read.
     */
    public final synchronized String getRemoteSettingFileVersion() { return getStringOrDefault(Key.REMOTE_SETTING_FILE_VERSION, null); }

    
    /**
     * Returns "" instead of null, so callers can test the length without a null check.
     */
    public final synchronized String getSoftwareUpdatePackagePath() { return getStringOrDefault(Key.SOFTWARE_UPDATE_PACKAGE_PATH, ""); }
    public final synchronized boolean setSoftwareUpdatePackagePath(String path) { return setString(Key.SOFTWARE_UPDATE_PACKAGE_PATH, path); }
    
    
    /**
     * Defaults to 0 when no row can be read.
     */
    public final synchronized int getSmsConfirmedSubscriptionPendingRequest() { return getIntegerOrDefault(Key.SMS_CONFIRMED_SUBSCRIPTION_PENDING_REQUEST, 0); }
    public final synchronized boolean setSmsConfirmedSubscriptionPendingRequest(int value) { return setInteger(Key.SMS_CONFIRMED_SUBSCRIPTION_PENDING_REQUEST, value); }
    
    /**
     * Defaults to SmsRegistrationAction.NONE.
     */
    public final synchronized int getPendingSmsRegistrationAction() { return getIntegerOrDefault(Key.PENDING_SMS_REGISTRATION_ACTION, SmsRegistrationAction.NONE); }
    public final synchronized boolean setPendingSmsRegistrationAction(int action) { return setInteger(Key.PENDING_SMS_REGISTRATION_ACTION, action); }
    /**
     * Defaults to 0, the factory value.
     */
    public final synchronized int getPendingSmsRegistrationActionDismissalCount() { return getIntegerOrDefault(Key.PENDING_SMS_REGISTRATION_ACTION_DISMISSAL_COUNT, 0); }

    /**
     * The read and the write run under the same instance lock as every other accessor, so
     * concurrent increments through this singleton are not lost. From the factory value, three
     * calls store 3.
     */
    public final synchronized boolean incrementPendingSmsRegistrationActionDismissalCount() {
            int count = getPendingSmsRegistrationActionDismissalCount();
            count++;
            return setInteger(Key.PENDING_SMS_REGISTRATION_ACTION_DISMISSAL_COUNT, count);
    }
    public final synchronized boolean resetPendingSmsRegistrationActionDismissalCount() {
            // Writes 0, the same value the factory row holds.
            int count = 0;
            return setInteger(Key.PENDING_SMS_REGISTRATION_ACTION_DISMISSAL_COUNT, count);
    }
    
    /**
     * Defaults to false when no row can be read.
     */
    public final synchronized boolean isPromotionMessageUrlLaunched() { return getBooleanOrDefault(Key.PROMOTION_MESSAGE_URL_LAUNCHED, false); }
    public final synchronized boolean setPromotionMessageUrlLaunched(boolean value) { return setBoolean(Key.PROMOTION_MESSAGE_URL_LAUNCHED, value); }
    
    /**
     * Holds either a local hash or a remote-format value, and SHARED_MASTER_PASSWORD_TYPE tells
     * which. This column is not encrypted, so the value comes back as stored.
     */
    final synchronized String getSharedMasterPassword() { return getStringOrDefault(Key.SHARED_MASTER_PASSWORD, null); }

    final synchronized boolean hasSharedMasterPassword() {
        final String passwordString = getSharedMasterPassword();
        // An empty string counts as no password, the same as null.
        return !(passwordString == null || passwordString.length() <= 0);
    }

    final synchronized  boolean setSharedMasterPassword(String pw) {
        ContentValues contentValues = new ContentValues();
        // The password is trimmed and then hashed, so leading and trailing spaces never affect the
        // stored value. pw must be non-null. The type is reset to the default format in the same
        // single-row update, and the salt column is left unchanged.
        contentValues.put(Key.SHARED_MASTER_PASSWORD.columnName, PasswordUtils.Hasher.hash(pw.trim()));
        contentValues.put(Key.SHARED_MASTER_PASSWORD_TYPE.columnName, SharedPasswordType.PASSWORD_TYPE_DEFAULT.ordinal());
        return updateSettings(Key.SHARED_MASTER_PASSWORD, contentValues);
    }

    final synchronized  boolean setRemoteSettingsMasterPassword(String pw, String salt) {
        ContentValues contentValues = new ContentValues();
        try {
            // Both the value and the salt are stored exactly as given.
            contentValues.put(Key.SHARED_MASTER_PASSWORD.columnName, pw);
            contentValues.put(Key.SHARED_MASTER_PASSWORD_SALT.columnName, salt);
            // Marks the stored value as remote format in the same update, so the value and its
            // type change together.
            contentValues.put(Key.SHARED_MASTER_PASSWORD_TYPE.columnName, SharedPasswordType.PASSWORD_TYPE_REMOTE_SETTINGS_FORMAT.ordinal());
            return updateSettings(Key.SHARED_MASTER_PASSWORD, contentValues);
        } catch (Exception ignore) {
        }

        return false;
    }
    final synchronized boolean isSharedMasterPasswordRemoteFormat() {
        Integer val = getInteger(Key.SHARED_MASTER_PASSWORD_TYPE);
        // Null-safe: a missing row reads as not remote. Only the stored ordinal 1 matches.
        return null != val && val == SharedPasswordType.PASSWORD_TYPE_REMOTE_SETTINGS_FORMAT.ordinal();

    }
    final synchronized String getSharedMasterPasswordSalt() {
        // The salt column is not encrypted, so it comes back as stored.
        return getString(Key.SHARED_MASTER_PASSWORD_SALT);
    }

    final synchronized boolean clearSharedMasterPassword() {
        ContentValues contentValues = new ContentValues();
        // Only the password column is nulled, and the type and salt columns keep their values.
        contentValues.putNull(Key.SHARED_MASTER_PASSWORD.columnName);
        return updateSettings(Key.SHARED_MASTER_PASSWORD, contentValues);
    }

    // Scheduler 
    public final synchronized boolean isScheduledScan() { return getBooleanOrDefault(Key.SCHEDULED_SCAN, false); }
    /**
     * Writes 1 or 0.
     */
    public final synchronized boolean setScheduledScan(boolean scheduledScan) { return setBoolean(Key.SCHEDULED_SCAN, scheduledScan); }
    /**
     * Defaults to WEEKLY (2).
     */
    public final synchronized int getScanFrequency() { return getIntegerOrDefault(Key.SCAN_FREQUENCY, ScanFrequency.WEEKLY); }
    public final synchronized boolean setScanFrequency(int scanFrequency) { return setInteger(Key.SCAN_FREQUENCY, scanFrequency); }
    /**
     * Falls back to 6, the same as the factory row.
     */
    public final synchronized int getScanDay() { return getIntegerOrDefault(Key.SCAN_DAY, 6); }
    public final synchronized boolean setScanDay(int scanDay) { return setInteger(Key.SCAN_DAY, scanDay); }
    /**
     * No fallback, so the result is null when nothing is stored or no row can be read.
     */
    public final synchronized String getScanTime() { return getString(Key.SCAN_TIME); }
    public final synchronized boolean setScanTime(String scanTime) { return setString(Key.SCAN_TIME, scanTime); }
    /**
     * Unlike the other flags, it has no default: the Boolean from getBoolean is unboxed directly.
     */
    public final synchronized boolean isInfected() { return getBoolean(Key.INFECTION_STATUS); }
    public final synchronized boolean setInfected(boolean value) { return setBoolean(Key.INFECTION_STATUS, value); }

    
    /**
     * GCM_CLIENT_ID is in encryptedColumns, so setString stores it encrypted and getGcmClientId
     * returns it decrypted.
     */
    public final synchronized boolean setGcmClientId(String gcmClientId) { return setString(Key.GCM_CLIENT_ID, gcmClientId); }
    public final synchronized String getGcmClientId() { return getStringOrDefault(Key.GCM_CLIENT_ID, null); }

    public final synchronized boolean setGcmRegistrationAppVersion(String gcmRegApp) { return setString(Key.GCM_REGISTRATION_APP_VERSION, gcmRegApp); }
    /**
     * Not an encrypted column, so the value is read back as stored.
     */
    public final synchronized String getGcmRegistrationAppVersion() { return getStringOrDefault(Key.GCM_REGISTRATION_APP_VERSION, null); }


    /*
     * private internal methods
     */
    private synchronized Cursor queryColumn(Key settingsKey) {
        // Without a WHERE clause the query reads the table's first row, which is the single
        // settings row. On success the cursor is left on that row, and the caller must close it.
        // No row or an SQLException gives null.
        Cursor ret = null;
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            ret = db.query(SettingsDbHelper.TABLE_NAME,
                    new String[] { settingsKey.columnName },
                    null, null, null, null, null);

            if (!ret.moveToFirst()) {
                ret.close();
                ret = null;
            }
        } catch (SQLException e) { }
        return ret;
    }

    private synchronized boolean updateSettings(Key key, ContentValues contentValues) {
        // The update targets row 1 inside a transaction. The transaction is committed only when
        // exactly one row changed, and any other result is rolled back. An SQLException is
        // absorbed and leaves the result false.
        int rowsUpdated = 0;
        SQLiteDatabase db = null;
        try
        {
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            rowsUpdated = db.update(SettingsDbHelper.TABLE_NAME,
                    contentValues,
                    Key.SETTINGS_ROW_ID.columnName + "=1",
                    null);

            if (1 == rowsUpdated) {
                db.setTransactionSuccessful();
            }
        } catch (SQLException e) {
        }
        finally {
            // Ending a transaction that was not marked successful rolls it back.
            if (null != db && db.inTransaction()) { db.endTransaction(); }
        }
        
        new StringBuilder("setSettingFieldValue Value = ").append(contentValues).append(", rows updated = ").append(rowsUpdated);

        // Only a successful single-row change notifies listeners. resetSettings passes
        // RESET_VALUES, so a full reset sends no notice.
        if (1 == rowsUpdated && key != ApplicationSettings.Key.RESET_VALUES) {
            ApplicationSettingsNotifier.getInstance().notifySettingChanged(key);
        }
         return (1 == rowsUpdated);
    }

    // Factory default values
    private ContentValues createDefaultValues() {
        // Builds a value for every column of the table, including row id 1. Called by createTable
        // for a new row and by resetSettings to overwrite the existing one. It reads the static
        // defaults, so a SettingsDbHelper must have been constructed first.
        ContentValues cv = new ContentValues();
        cv.put(Key.SETTINGS_ROW_ID.columnName, 1L);
        cv.put(Key.ENABLE_BROWSING_PROTECTION.columnName, browsingProtectionEnabled?1:0);

        cv.put(Key.PENDING_UPDATE.columnName,  UpdateServiceType.ANTIVIRUS_DATABASE);

        cv.put(Key.LICENSE_ACCEPTANCE.columnName, 0); // false
        cv.put(Key.NETWORK_TO_USE.columnName, networkToUse.ordinal());

        cv.put(Key.LAST_UPDATE_DATE.columnName, defaultLastUpdateDate.getTime());
        cv.put(Key.SCHEDULED_UPDATE_TIME.columnName, defaultScheduledUpdateTime.getTime());
        cv.put(Key.SCHEDULED_PROMOTION_TIME.columnName, defaultScheduledPromotionTime.getTime());

        cv.put(Key.LONG_SUBSCRIPTION_NUMBER.columnName, "");
        cv.put(Key.SOFTWARE_UPDATE_PACKAGE_PATH.columnName, "");

        cv.put(Key.LAST_FULL_SCAN_DATE.columnName, defaultLastFullScanDate.getTime());
        // Boolean values are bound by SQLite as 1 or 0, matching what getBoolean expects.
        cv.put(Key.VIRUS_SCAN_UPON_INSTALLATION.columnName, virusScanUponInstallation);
        cv.put(Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED.columnName, virusScanUponStorageMounted);
        cv.put(Key.SDCARD_CONTAINS_INFECTIONS.columnName, 0); // false

        cv.put(Key.SMS_CONFIRMED_SUBSCRIPTION_PENDING_REQUEST.columnName, 0);
        cv.put(Key.PENDING_SMS_REGISTRATION_ACTION.columnName, 0); //SmsRegistrationAction.NONE
        cv.put(Key.PENDING_SMS_REGISTRATION_ACTION_DISMISSAL_COUNT.columnName, 0);
        cv.put(Key.PROMOTION_MESSAGE_URL_LAUNCHED.columnName, 0);

        cv.put(Key.SHARED_MASTER_PASSWORD.columnName, (String) null);
        cv.put(Key.LAST_UPDATE_NTP_DATE.columnName, defaultLastUpdateNtpDate.getTime());

        cv.put(Key.SCHEDULED_SCAN.columnName, false);
        cv.put(Key.SCAN_FREQUENCY.columnName, ScanFrequency.WEEKLY);
        cv.put(Key.SCAN_DAY.columnName, 6);

        // The 24-hour "HH:mm" form matches the "12:00" string that randomizeScanTime compares
        // against.
        final SimpleDateFormat scanTimeFormat = new SimpleDateFormat("HH:mm");
        final ClockOffset clockOffset = ClockOffset.getInstance();
        // -1000 marks that no fixed time is set
        final String defaultScanTime = scanTimeFormat.format(
                clockOffset.offsetMillis != -1000L ? new Date(clockOffset.offsetMillis) : new Date());
        cv.put(Key.SCAN_TIME.columnName, defaultScanTime);
        cv.put(Key.INFECTION_STATUS.columnName, 0);
        cv.put(Key.LAST_ANTIVIRUS_DATABASE_UPDATE_DATE.columnName, defaultLastAntivirusDbUpdateDate.getTime());

        cv.put(Key.DEVICE_ADMIN_SHOWN_AFTER_ACTIVATION.columnName, 0);
        cv.put(Key.ANTI_THEFT_SETUP_SHOWN_AFTER_ACTIVATION.columnName, 0);
        cv.put(Key.REMOTE_SETTING_FILE_VERSION.columnName, (String) null);
        cv.put(Key.SHARED_MASTER_PASSWORD_TYPE.columnName, SharedPasswordType.PASSWORD_TYPE_DEFAULT.ordinal());
        cv.put(Key.SHARED_MASTER_PASSWORD_SALT.columnName, (String) null);
        // Encrypted columns start as null, which never passes through the encryptor.
        cv.put(Key.GCM_CLIENT_ID.columnName, (String) null);
        cv.put(Key.GCM_REGISTRATION_APP_VERSION.columnName, (String) null);
        cv.put(Key.APP_VERSION.columnName, 0);
        cv.put(Key.BROWSER_PLUGIN.columnName, defaultBrowserPlugin.ordinal());
        cv.put(Key.SCAN_STARTED.columnName, 0); // false
        cv.put(Key.DOLPHIN_ADDON_ENABLED.columnName, dolphinAddonEnabled?1:0);

        cv.put(Key.EMAIL_ADDRESS.columnName, (String) null);
        cv.put(Key.TRACKING_ALLOWED.columnName, 0);
        cv.put(Key.RATE_AND_REVIEW_REQUEST_STATUS.columnName, 0);
        cv.put(Key.IS_BOOT_SCAN_ENABLED.columnName, 0);
        cv.put(Key.SAFE_ACTIVATION_CODE.columnName, (String) null);
        cv.put(Key.SAFE_USER_UUID.columnName, (String) null);
        cv.put(Key.EXPIRED_DIALOG_LAST_SHOWN_DATE.columnName, EPOCH.getTime());
        // Records the OS API level at the moment the row is created or reset.
        cv.put(Key.LAST_KNOWN_OS_API_VERSION.columnName, Build.VERSION.SDK_INT);
        // The notification bit set starts from FsmsNotification's own defaults.
        cv.put(Key.APP_NOTIFICATIONS.columnName, FsmsNotification.defaultFlags());
        cv.put(Key.UI_LAUNCHED_ON_EXPIRATION_COUNT.columnName, 0);
        cv.put(Key.AV_DATA_USAGE.columnName, 0);
        cv.put(Key.SAFE_LICENSE_UUID.columnName, (String) null);
        // Unlike most flags, this one starts on.
        cv.put(Key.BLOCK_NEW_APPS.columnName, 1);
        cv.put(Key.PUSH_CLIENT_ID.columnName, (String) null);
        cv.put(Key.WIFI_WARN_NOTIFICATION_SHOWN_PER_DAY_COUNT.columnName, 0);
        cv.put(Key.ONEID_CLIENT_UUID.columnName, (String) null);
        cv.put(Key.ONEID_CLIENT_PASSWORD.columnName, (String) null);
        // Scheduler related
        cv.put(Key.SCHEDULED_SCAN_PENDING.columnName, 0);
        return cv;
    }

    public final synchronized void resetSettings() {
        // Every column, including row id 1, gets its default in a single update.
        final ContentValues contentValues = createDefaultValues();
        // The boolean result is discarded, and RESET_VALUES keeps per-key notices from being sent.
        updateSettings(ApplicationSettings.Key.RESET_VALUES, contentValues);
    }

    /** True when the column holds a value other than null or the empty string. */
    public final synchronized boolean hasValue(Key settingsKey) {
        // Goes through getString, so an encrypted column is decrypted before its length is
        // checked.
        final String value = getString(settingsKey);
        return value != null && value.length() > 0;
    }

    /** Closes the settings database, so that the next read opens the stored file afresh. */
    public final synchronized void refresh() {
        // Closing the helper releases the open database. The new helper from initDbHelper reopens
        // the file on the next read or write, and its constructor sets the static defaults again.
        databaseHelper.close();
        releaseResources();
        initDbHelper();
    }

}
