/*
 * Keeps server-supplied info.xml values and promotion messages in a local SQLite database and
 * reads them back through typed getters. Info values are stored as text under their numeric key
 * index, encrypted by InfoXmlScrambler, and each decrypted value is cached in a SparseArray. The
 * service state and the expiration date have caches of their own. storeInfoXml and clearInfoXml
 * reset all three caches so that later reads go back to the database, while promotion messages are
 * never cached. Entries that are missing or unreadable fall back to the defaults from InfoXmlData
 * or PromotionMessagingKeys.
 */
package com.telteno.ms.settings;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.text.format.Time;
import android.util.SparseArray;
import android.webkit.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import app.core.DateTimeUtils;
import app.core.InfoXmlParser;
import app.core.PromotionInfo;
import app.core.PromotionMessagingKeys;
import app.core.PromotionSignatureChecker;
import app.core.TimeSpan;

import org.xmlpull.v1.XmlPullParserException;

public class FsmsUpdateInformation {
    private static FsmsUpdateInformation instance = null;
    private static final TimeSpan offset = new TimeSpan((byte) 0);
    /**
     * Decrypted info values by key index. A key missing here has not been read since the last
     * reset.
     */
    private final SparseArray<String> cache;
    /**
     * Undefined means not computed yet.
     */
    private ServiceState cachedState;
    /**
     * Null means not computed yet. Otherwise holds the date that getExpirationDate returned, which
     * is Date(0) when none was stored.
     */
    private Date cachedDate;
    private final Context context;
    private FsmsUpdateInformationDatabaseHelper databaseHelper;
    private final InfoXmlData infoXmlData;
    private final PromotionMessagingKeys defaults;
    private final InfoXmlScrambler scrambler;

    private FsmsUpdateInformation(Context context) {
        this.databaseHelper = null;
        this.defaults = new PromotionMessagingKeys();
        this.cache = new SparseArray<>(InfoXmlData.InfoXmlKey.COUNT);
        this.cachedState = ServiceState.Undefined;
        this.cachedDate = null;
        this.context = context;
        this.scrambler = new InfoXmlScrambler(context, false);
        this.infoXmlData = new InfoXmlData();
        this.databaseHelper = new FsmsUpdateInformationDatabaseHelper(this.context);
        // The caches start empty, so the first read of each key goes to the database.
        reset();
    }

    public static synchronized FsmsUpdateInformation getInstance(Context context) {
        FsmsUpdateInformation fsmsUpdateInformation;
        synchronized (FsmsUpdateInformation.class) {
            if (instance != null) {
                fsmsUpdateInformation = instance;
            } else {
                // Keeps the application context when there is one, because the singleton outlives
                // its caller. The context of the first caller is used for every later call.
                Context applicationContext = context.getApplicationContext();
                if (applicationContext == null) {
                    applicationContext = context;
                }
                instance = new FsmsUpdateInformation(applicationContext);
                fsmsUpdateInformation = instance;
            }
        }
        return fsmsUpdateInformation;
    }

    public final synchronized boolean storeInfoXml(Hashtable<String, String> info) {
        boolean replaceTable;
        if (info == null || info.isEmpty()) {
            replaceTable = false;
        } else {
            // The caches are cleared before the write, so they are dropped even when the write
            // fails.
            reset();
            Map<String, Integer> keyMap = InfoXmlData.getKeyIndexMap();
            InfoXmlScrambler scramblerObj = this.scrambler;
            String keyColumn = "info_xml_keys";
            String valueColumn = "info_xml_values";
            Hashtable<String, String> encInfo = new Hashtable<>(info.size());
            for (String str : info.keySet()) {
                String value = (String) info.get(str);
                // Keys with no index in InfoXmlData's map are dropped. The rest are stored under
                // the index written in decimal, which matches the Integer.toString(key) lookup in
                // getInfoXmlValue. For example, a key mapped to 5 is stored as "5" and read back
                // by getActivationId.
                Integer index = (Integer) keyMap.get(str);
                if (index != null) {
                    encInfo.put(Integer.toString(index.intValue()), scramblerObj.encrypt(value));
                }
            }
            // The whole table is replaced, so after a successful store, keys from an earlier store
            // that are missing from info are gone.
            replaceTable = replaceTable(encInfo, "infoxml", keyColumn, valueColumn);
        }
        return replaceTable;
    }

    public final synchronized boolean storePromotionMessaging(InputStream inputStream) {
        boolean replaceTable;
        if (inputStream == null) {
            replaceTable = false;
        } else {
            // A parse failure gives null, which the helper rejects before touching the table, so
            // the previous promotion rows stay.
            replaceTable = replaceTable(parseInfoXml(inputStream), "promotionmessaging", "promotion_messaging_keys", "promotion_messaging_values");
        }
        return replaceTable;
    }

    public final synchronized boolean clearPromotionMessaging() {
        boolean clearTable;
        if (this.databaseHelper != null) {
            SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
            clearTable = FsmsUpdateInformationDatabaseHelper.clearTable(db, "promotionmessaging");
        } else {
            clearTable = false;
        }
        return clearTable;
    }

    /**
     * Deletes every info row and then clears the caches, so the getters return defaults from then
     * on.
     */
    public final synchronized boolean clearInfoXml() {
        boolean clearTable;
        if (this.databaseHelper != null) {
            clearTable = FsmsUpdateInformationDatabaseHelper.clearTable(this.databaseHelper.getWritableDatabase(), "infoxml");
            reset();
        } else {
            clearTable = false;
        }
        return clearTable;
    }

    public final synchronized String getActivationId() {
        String activationId;
        activationId = getInfoXmlValue(5);
        return activationId;
    }

    /**
     * Parses key 19 as dd.MM.yyyy and adds the offset. An empty value or a parse failure yields
     * Date(0) rather than null, and the result is cached until the next reset.
     */
    public final synchronized Date getExpirationDate() {
        Date date = null;
        synchronized (this) {
            if (this.cachedDate != null) {
                date = this.cachedDate;
            } else {
                String dateStr = getInfoXmlValue(19);
                if (dateStr.length() > 0) {
                    Date parseDate = DateTimeUtils.parseDate(dateStr, "dd.MM.yyyy");
                    date = parseDate == null ? new Date(0) : new Date(parseDate.getTime() + offset.milliseconds);
                }
                if (date == null) {
                    date = new Date(0);
                }
                this.cachedDate = date;
            }
        }
        return date;
    }

    public final synchronized String getDatabaseVersion() {
        String infoXmlValue;
        infoXmlValue = getInfoXmlValue(6);
        return infoXmlValue;
    }

    public final synchronized String getContactNumber() {
        String infoXmlValue;
        infoXmlValue = getInfoXmlValue(12);
        return infoXmlValue;
    }

    /**
     * Key 0 is an ordinal into ServiceState. An out-of-range number, or text that is not a number
     * with a default that is not a number either, leaves Undefined. Undefined is stored but also
     * marks an empty cache, so it is computed again on the next call.
     */
    public final synchronized ServiceState getServiceState() {
        ServiceState serviceState;
        if (this.cachedState != ServiceState.Undefined) {
            serviceState = this.cachedState;
        } else {
            ServiceState sState = ServiceState.Undefined;
            try {
                sState = ServiceState.values()[getIntInfo(0)];
            } catch (IndexOutOfBoundsException e) {
                getInfoXmlValue(0);
            } catch (NumberFormatException e) {
            }
            this.cachedState = sState;
            serviceState = sState;
        }
        return serviceState;
    }

    public final synchronized int getPriority() {
        int intInfo;
        intInfo = getIntInfo(1);
        return intInfo;
    }

    public final synchronized int getMaxDevices() {
        int intInfo;
        intInfo = getIntInfo(2);
        return intInfo;
    }

    /** True when the server marks the offered software version as one that must be installed. */
    public final synchronized boolean isMandatoryUpdate() {
        return "1".equals(getInfoXmlValue(21));
    }

    public final synchronized String getSupportEmail() {
        String infoXmlValue;
        infoXmlValue = getInfoXmlValue(13);
        return infoXmlValue;
    }

    public final synchronized int getOrderState() {
        int intInfo;
        intInfo = getIntInfo(10);
        return intInfo;
    }

    public final synchronized boolean isTrialEnabled() {
        return getIntInfo(21) == 1;
    }

    public final synchronized String getCustomerId() {
        String infoXmlValue;
        infoXmlValue = getInfoXmlValue(9);
        return infoXmlValue;
    }

    public final synchronized String getProductName() {
        String infoXmlValue;
        infoXmlValue = getInfoXmlValue(27);
        return infoXmlValue;
    }

    public final synchronized String getStoreUrl() {
        String infoXmlValue;
        infoXmlValue = getInfoXmlValue(29);
        return infoXmlValue;
    }

    public final synchronized String getProductCode() {
        String infoXmlValue;
        infoXmlValue = getInfoXmlValue(28);
        return infoXmlValue;
    }

    public final synchronized String getSupportUrl() {
        String infoXmlValue;
        infoXmlValue = getInfoXmlValue(30);
        return infoXmlValue;
    }

    public final synchronized String getPrivacyUrl() {
        String infoXmlValue;
        infoXmlValue = getInfoXmlValue(31);
        return infoXmlValue;
    }

    public final synchronized boolean isPromoEnabled() {
        return getIntInfo(33) == 1;
    }

    /**
     * Stored text that is not a number falls back to the key's default. If the default is not
     * numeric either, the NumberFormatException reaches the caller.
     */
    private int getIntInfo(int key) {
        String value = getInfoXmlValue(key);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return Integer.parseInt(InfoXmlData.getDefaultValue(key));
        }
    }

    /**
     * Checks the cache first. On a miss it starts from the InfoXmlData default and uses the stored
     * column value instead when a row exists. That value is decrypted with the scrambler's own
     * decrypt when useFallback is set, or else with its encryptor, keeping the raw stored text
     * when there is no encryptor or it returns null. The result is cached, so later calls skip the
     * database until the next reset.
     */
    public final String getInfoXmlValue(int key) {
        String value;
        synchronized (this) {
            value = (String) this.cache.get(key);
            if (value == null) {
                String defaultValue = InfoXmlData.getDefaultValue(key);
                value = defaultValue;
                Cursor cursor = queryTable("infoxml", "info_xml_keys", Integer.toString(key));
                if (cursor != null) {
                    try {
                        int index = cursor.getColumnIndex("info_xml_values");
                        if (index != -1) {
                            value = cursor.getString(index);
                            InfoXmlScrambler scramblerObj = this.scrambler;
                            String tmp = null;
                            if (scramblerObj.useFallback) {
                                value = scramblerObj.decrypt(value);
                            } else {
                                if (scramblerObj.encryptor != null) {
                                    tmp = scramblerObj.encryptor.decrypt(value);
                                }
                                if (tmp != null) {
                                    value = tmp;
                                }
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                this.cache.put(key, value);
            }
        }
        return value;
    }

    /**
     * Builds a PromotionInfo only when every stored part is usable: index 0 is a message that
     * passes the signature check, 1 is a valid store URL, 2 and 3 are start and expiry dates, 6 is
     * a valid time, and 4, 5 and 7 are numbers. If any part is missing or rejected, the method
     * returns null. Text that is not a number at 4, or non-empty text that is not a number at 5 or
     * 7, throws NumberFormatException to the caller.
     */
    public final synchronized PromotionInfo parseUpdateInfo() {
        PromotionInfo promotionInfo = null;
        synchronized (this) {
            String url = getPromotionMessage(0);
            if (!(url == null || url.length() == 0)) {
                PromotionSignatureChecker signatureChecker = new PromotionSignatureChecker(this.context);
                String PromoMessage = signatureChecker.checkMessage(url);
                if (!(PromoMessage == null || PromoMessage.length() == 0)) {
                    String storeURL = signatureChecker.checkUrl(getPromotionMessage(1));
                    if (URLUtil.isValidUrl(storeURL)) {
                        Uri storeUri = Uri.parse(storeURL);
                        Date startDate = DateTimeUtils.parseDate(getPromotionMessage(2), "dd.MM.yyyy");
                        if (startDate != null) {
                            Date expDate = DateTimeUtils.parseDate(getPromotionMessage(3), "dd.MM.yyyy");
                            if (expDate != null) {
                                Time validTime = DateTimeUtils.parseTime(getPromotionMessage(6));
                                if (validTime != null) {
                                    int versionComparer = Integer.parseInt(getPromotionMessage(4));
                                    String version = getPromotionMessage(5);
                                    if (version != null && version.length() != 0) {
                                        int versionCode = Integer.parseInt(version);
                                        url = getPromotionMessage(7);
                                        if (url != null && url.length() != 0) {
                                            int timeGap = Integer.parseInt(url);
                                            promotionInfo = new PromotionInfo(PromoMessage, storeUri, startDate, expDate, validTime, versionComparer, versionCode, timeGap);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return promotionInfo;
    }

    /**
     * Nothing is cached, so each call queries the database. An index outside the key table gives
     * an empty default and looks up an empty key.
     */
    public final String getPromotionMessage(int index) {
        String value;
        synchronized (this) {
            PromotionMessagingKeys keys = this.defaults;
            value = (index >= 0 && index < keys.defaultValues.length) ? keys.defaultValues[index] : "";
            Cursor cursor = queryTable("promotionmessaging", "promotion_messaging_keys", (index >= 0 && index < keys.keys.length) ? keys.keys[index] : "");
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndex("promotion_messaging_values");
                    if (columnIndex != -1) {
                        value = cursor.getString(columnIndex);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return value;
    }

    /**
     * Returns a cursor already on its first matching row, which the caller must close. Returns
     * null when there is no helper, no match or an SQLite error. Any other throwable closes the
     * cursor and is rethrown.
     */
    private synchronized Cursor queryTable(String tableName, String selectionColumnName, String selectionValue) {
        if (this.databaseHelper == null) {
            return null;
        }
        Cursor cursor = null;
        boolean found;
        try {
            SQLiteDatabase database = this.databaseHelper.getReadableDatabase();
            String[] selectionArgs = {selectionValue};
            cursor = database.query(tableName, null, selectionColumnName + "=?", selectionArgs, null, null, null);
            found = cursor.moveToFirst();
        } catch (SQLiteFullException e) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (SQLiteDiskIOException e) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (SQLiteException e) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (found) {
            return cursor;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    private synchronized void reset() {
        this.cache.clear();
        this.cachedState = ServiceState.Undefined;
        this.cachedDate = null;
    }

    /**
     * Closes the writable database after the helper returns, and also when it throws.
     */
    private synchronized boolean replaceTable(Hashtable<String, String> infoXmlKeys, String tableName, String selectionColumnNames, String valueColumnName) {
        boolean tmpReturnValue;
        tmpReturnValue = false;
        SQLiteDatabase db = null;
        try {
            if (this.databaseHelper != null) {
                db = this.databaseHelper.getWritableDatabase();
                tmpReturnValue = FsmsUpdateInformationDatabaseHelper.replaceTable(db, infoXmlKeys, tableName, selectionColumnNames, valueColumnName);
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return tmpReturnValue;
    }

    /**
     * Returns the values the parser collected, or null after an I/O or XML error.
     */
    private static Hashtable<String, String> parseInfoXml(InputStream inputStream) {
        InfoXmlParser parser;
        try {
            parser = new InfoXmlParser(inputStream);
        } catch (IOException e) {
            new StringBuilder("Exception occurred when parsing info.xml: ").append(e);
            return null;
        } catch (XmlPullParserException e) {
            new StringBuilder("Exception occurred when parsing info.xml: ").append(e);
            return null;
        }
        return parser.values;
    }
}
