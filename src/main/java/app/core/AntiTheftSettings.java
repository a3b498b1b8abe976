/*
 * Stores anti-theft settings in a one-row SQLite table named antitheft and offers typed getters
 * and setters over it. Reads go through queryAll or queryColumn, which pass the raw cursor through
 * SqliteTableUtils.encryptColumns with Column.ROW_CONVERTER. Writes go through updateRow, which
 * passes values through encryptValues, updates the row whose c0 is 1, and notifies listeners when
 * exactly one row changed. The enabled remote commands are packed into the integer c6 as a bitmask
 * of Command values. Each public method locks the instance, and after close the helper and
 * listener list are null, so reads give null, false or an empty set and updateRow gives false.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.telteno.ms.cryptography.DataEncryptor;
import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class AntiTheftSettings extends SettingsBase {
  /**
   * Holds all four Command values; it decodes the stored mask and gives the default mask 15
   * (1|2|4|8) written on create and upgrade.
   */
  final EnumSet<Command> allCommands;
  /**
   * Fetched from the application singleton when the object is built, so that singleton must exist
   * first; every table read and write goes through it.
   */
  final DataEncryptor encryptor = MobileSecurityApplication.getInstance().getDataEncryptor();

  /**
   * Set to null by close, after which addListener returns false and notifyListeners does nothing.
   */
  private LinkedList<Listener> listeners;

  public AntiTheftSettings() {
    allCommands = EnumSet.allOf(Command.class);
    listeners = new LinkedList<Listener>();
  }

  @Override
  protected final void initDbHelper() {
    // Replaces any current helper; the file is opened on the first getReadableDatabase or
    // getWritableDatabase call, which runs onCreate or onUpgrade as needed.
    databaseHelper = new DatabaseHelper(MobileSecurityApplication.getInstance());
  }

  @Override
  protected final void onSettingChanged(SettingsBase.SettingKey key) {
    // Keys that are not Column values are ignored.
    if (key != null && key instanceof Column) {
      notifyListeners((Column) key);
    }
  }

  public final synchronized void close() {
    if (databaseHelper != null) {
      databaseHelper.close();
      // With the helper null, later queries return null and updateRow returns false instead of
      // touching a closed database.
      databaseHelper = null;
    }
    releaseResources();
    listeners = null;
  }

  public final synchronized boolean addListener(Listener listener) {
    // Rejects null and duplicates by equals, and returns false once close has run.
    if (listener != null && listeners != null && !listeners.contains(listener)) {
      return listeners.add(listener);
    }
    return false;
  }

  final synchronized boolean setBooleanValue(Column key, boolean value) {
    return super.setBooleanValue(key, value);
  }

  public final synchronized EnumSet<Command> getEnabledCommands() {
    EnumSet<Command> commands = EnumSet.noneOf(Command.class);
    // queryColumn gives a cursor already on its first row, or null when there is no database, no
    // row or an SQLException.
    Cursor cursor = queryColumn(Column.USER_ENABLED_COMMANDS);
    if (cursor != null) {
      Integer commandMask = cursor.getInt(0);
      for (Command command : allCommands) {
        // Example: a stored mask of 5 gives 5&1=1 and 5&4=4, so LOCATE and LOCK are returned;
        // ALARM (5&2=0) and WIPE (5&8=0) are not.
        if ((commandMask.intValue() & command.bitMask) > 0) {
          commands.add(command);
        }
      }
      cursor.close();
    }
    return commands;
  }

  public final synchronized boolean setEnabledCommands(EnumSet<Command> commands, boolean enable) {
    // Read-modify-write under the lock, so commands not in the argument keep their stored state;
    // if the read returns nothing, the set starts empty. Example: stored {LOCATE}, enabling {LOCK}
    // writes 1|4=5.
    EnumSet<Command> setCommands = getEnabledCommands();
    for (Command command : commands) {
      if (enable) {
        setCommands.add(command);
      } else {
        setCommands.remove(command);
      }
    }
    int commandMask = toBitmask(setCommands);
    ContentValues value = new ContentValues();
    value.put(Column.USER_ENABLED_COMMANDS.columnName, commandMask);
    return updateRow(Column.USER_ENABLED_COMMANDS, value);
  }

  /**
   * An empty set gives 0 and all four commands give 15.
   */
  private static int toBitmask(EnumSet<Command> commands) {
    int bitmask = 0;
    for (Command command : commands) {
      bitmask |= command.bitMask;
    }
    return bitmask;
  }

  public final synchronized String getString(Column key) {
    String val = null;
    Cursor cursor = queryColumn(key);
    if (cursor != null) {
      // The single-column query puts the requested column at index 0.
      val = cursor.getString(0);
      cursor.close();
    }
    return val;
  }

  public final synchronized boolean putString(Column key, String val) {
    ContentValues value = new ContentValues();
    value.put(key.columnName, val);
    return updateRow(key, value);
  }

  public final synchronized boolean removeListener(Listener listener) {
    if (listener != null && listeners != null) {
      return listeners.remove(listener);
    }
    return false;
  }

  public final synchronized String getSmsAlertNumber() {
    String smsAlertNumber = null;
    Cursor cursor = queryAll();
    if (cursor != null) {
      // getColumnIndex gives -1 for an absent column, which leaves the result null.
      int columnIndex = cursor.getColumnIndex(Column.SMS_ALERT_NUMBER.columnName);
      if (columnIndex != -1) {
        cursor.getString(columnIndex);
        smsAlertNumber = cursor.getString(columnIndex);
      }
      cursor.close();
    }
    return smsAlertNumber;
  }

  public final synchronized boolean setSmsAlertNumber(String smsAlertNumber) {
    ContentValues value = new ContentValues();
    value.put(Column.SMS_ALERT_NUMBER.columnName, smsAlertNumber);
    return updateRow(Column.SMS_ALERT_NUMBER, value);
  }

  public final synchronized boolean isRemoteAntitheftEnabled() {
    return readBooleanColumn(Column.ENABLE_REMOTE_ANTITHEFT);
  }

  public final synchronized boolean setRemoteAntitheftEnabled(boolean enable) {
    return putBoolean(Column.ENABLE_REMOTE_ANTITHEFT, enable);
  }

  /**
   * The user's anti-theft switch. It is kept in the c1 column, which a new database writes as off;
   * c3 (remote anti-theft) says whether the product allows the feature at all.
   */
  public final synchronized boolean isEnabled() {
    return readBooleanColumn(Column.ENABLE_PHONE_WIPE);
  }

  public final synchronized boolean setEnabled(boolean enable) {
    return putBoolean(Column.ENABLE_PHONE_WIPE, enable);
  }

  /**
   * Drops every anti-theft setting: the database is closed and deleted, and a new one is made on
   * the next open.
   */
  public final synchronized void reset(ContextWrapper context) {
    // backupTo only hands the database name and current helper to FeatureSettings.deleteDatabase;
    // initDbHelper then installs a new helper.
    backupTo(context);
    initDbHelper();
  }

  public final synchronized String getPreviousImsi() {
    String imsi = null;
    Cursor cursor = queryAll();
    if (cursor != null) {
      int columnIndex = cursor.getColumnIndex(Column.PREVIOUS_IMSI.columnName);
      if (columnIndex != -1) {
        imsi = cursor.getString(columnIndex);
      }
      cursor.close();
    }
    return imsi;
  }

  public final synchronized boolean setPreviousImsi(String imsi) {
    ContentValues value = new ContentValues();
    value.put(Column.PREVIOUS_IMSI.columnName, imsi);
    return updateRow(Column.PREVIOUS_IMSI, value);
  }

  /**
   * Reads the whole row and treats any nonzero integer as true; a missing column, row or database
   * gives false.
   */
  private synchronized boolean readBooleanColumn(Column column) {
    boolean setByUser = false;
    Cursor cursor = queryAll();
    if (cursor != null) {
      int columnIndex = cursor.getColumnIndex(column.columnName);
      if (columnIndex != -1) {
        int value = cursor.getInt(columnIndex);
        setByUser = value != 0;
      }
      cursor.close();
    }
    return setByUser;
  }

  private synchronized boolean putBoolean(Column column, boolean val) {
    ContentValues value = new ContentValues();
    value.put(column.columnName, val);
    return updateRow(column, value);
  }

  public final void backupTo(ContextWrapper dest) {
    // Locks the instance so no other synchronized method can close or replace the helper during
    // the call.
    synchronized (this) {
      FeatureSettings.deleteDatabase("AntiTheftSettings.db", databaseHelper, dest);
    }
  }

  private synchronized MatrixCursor queryColumn(Column column) {
    if (databaseHelper == null) return null;
    Cursor cursor = null;
    try {
      cursor = databaseHelper.getReadableDatabase().query(
          "antitheft", new String[] { column.columnName }, null, null, null, null, null);
      // The raw cursor is closed in the finally block on every path, so callers only hold, and
      // must close, the returned MatrixCursor.
      MatrixCursor originalCursor = SqliteTableUtils.encryptColumns(
          encryptor, cursor, Column.ROW_CONVERTER);
      // An empty table gives null rather than an unpositioned cursor, so callers read values at
      // once.
      if (!originalCursor.moveToFirst()) {
        originalCursor.close();
        return null;
      }
      return originalCursor;
    } catch (SQLException e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // Reached only after an SQLException, which is swallowed and reported as null.
    return null;
  }

  /**
   * Every caller in this class is synchronized. Only SQLiteFullException and SQLiteDiskIOException
   * become null here; other SQLExceptions reach the caller.
   */
  private MatrixCursor queryAll() {
    if (databaseHelper == null) return null;
    Cursor cursor = null;
    try {
      cursor = databaseHelper.getReadableDatabase().query(
          "antitheft", null, null, null, null, null, null);
      MatrixCursor originalCursor = SqliteTableUtils.encryptColumns(
          encryptor, cursor, Column.ROW_CONVERTER);
      if (!originalCursor.moveToFirst()) {
        originalCursor.close();
        return null;
      }
      return originalCursor;
    } catch (SQLiteFullException e) {
      return null;
    } catch (SQLiteDiskIOException e) {
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  private boolean updateRow(Column key, ContentValues originalValue) {
    if (databaseHelper == null) return false;
    ContentValues value = SqliteTableUtils.encryptValues(
        encryptor, originalValue, Column.ROW_CONVERTER);
    int rowsUpdated = 0;
    try {
      // Only the row with c0 equal to 1 is changed; if that row is missing, 0 rows change and the
      // method returns false.
      rowsUpdated = databaseHelper.getWritableDatabase().update("antitheft", value,
          Column.SETTINGS_ROW_ID.columnName + "=1", null);
      // Listeners run while this object's lock is still held, since every caller of updateRow is
      // synchronized.
      if (rowsUpdated == 1) {
        notifyListeners(key);
      }
    } catch (SQLiteFullException e) {
    } catch (SQLiteDiskIOException e) {
    }

    new StringBuilder("Value = ").append(value).append(", rows updated = ").append(rowsUpdated);
    // A full disk or disk I/O error leaves rowsUpdated at 0, giving false.
    return rowsUpdated == 1;
  }

  private synchronized void notifyListeners(Column key) {
    if (listeners == null) return;
    for (Listener listener : listeners) {
      if (listener != null) {
        try {
          // A listener's exception is swallowed so later listeners are still told.
          listener.onRecordChanged(key);
        } catch  (Exception e) {}
      }
    }
  }

  public static enum Command {
    /**
     * Each bit is a distinct power of two so a mask holds any subset; a further command would need
     * the next free bit, 16.
     */
    COMMAND_LOCATE(1),
    COMMAND_ALARM(2),
    COMMAND_LOCK(4),
    COMMAND_WIPE(8);

    int bitMask;

    private Command(int bitMask) {
      this.bitMask = bitMask;
    }
  }

  public static interface Listener {
    /**
     * Called with the changed column, on the writing thread, under the settings lock.
     */
    void onRecordChanged(Column column);
  }

  final class DatabaseHelper extends SQLiteOpenHelper {
    private AntiTheftSettings owner;
    {
      owner = AntiTheftSettings.this;
    }

    DatabaseHelper(MobileSecurityApplication application) {
      // Version 15300000 decides which upgrade branches run in onUpgrade.
      super(application, "AntiTheftSettings.db", null, 15300000);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
      // Passing true writes the default row before the schema handler, when present, adds its
      // table.
      createTable(db, true);
      if (owner.schemaHandler != null) {
        owner.schemaHandler.createTable(db);
      }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      String tempTable = "backup_antitheft";
      // Renaming comes first because createTable uses CREATE TABLE IF NOT EXISTS and would
      // otherwise leave the old table in place.
      db.execSQL("ALTER TABLE antitheft RENAME TO " + tempTable);
      // Passing false leaves the new table empty until rows are copied in.
      createTable(db, false);

      // Older databases used the long column names; map them to the short ones
      if (oldVersion < 9000000) {
        HashMap<String, String> oldToNew = new HashMap<String, String>();
        // USER_ENABLED_COMMANDS has no old name, so c6 is not mapped and is filled below.
        oldToNew.put(Column.SETTINGS_ROW_ID.columnKey, Column.SETTINGS_ROW_ID.columnName);
        oldToNew.put(Column.DEVICE_ADMIN_ACTIVATION_REACTED.columnKey, Column.DEVICE_ADMIN_ACTIVATION_REACTED.columnName);
        oldToNew.put(Column.ENABLE_PHONE_WIPE.columnKey, Column.ENABLE_PHONE_WIPE.columnName);
        oldToNew.put(Column.ENABLE_REMOTE_ANTITHEFT.columnKey, Column.ENABLE_REMOTE_ANTITHEFT.columnName);
        oldToNew.put(Column.PREVIOUS_IMSI.columnKey, Column.PREVIOUS_IMSI.columnName);
        oldToNew.put(Column.SMS_ALERT_NUMBER.columnKey, Column.SMS_ALERT_NUMBER.columnName);
        // This copy gets the encryptor and ROW_CONVERTER; the copy for newer versions passes null
        // for both and keeps names unchanged.
        SqliteTableUtils.copyTable(db, tempTable, "antitheft",
            oldToNew, owner.encryptor, Column.ROW_CONVERTER);
      } else {
        SqliteTableUtils.copyTable(db, tempTable, "antitheft", null, null, null);
      }

      // onUpgrade runs only for versions below this helper's 15300000, so every upgrade sets c6 in
      // every row to the all-commands mask 15.
      if (oldVersion < 15300000) {
        ContentValues value = new ContentValues();
        value.put(Column.USER_ENABLED_COMMANDS.columnName, toBitmask(owner.allCommands));
        db.update("antitheft", value, null, null);
      }
      // Example: from 15000000 authorized_imsi is dropped; from 15200000 it is kept, though c6 is
      // still reset.
      if (oldVersion < 15000001) {
        SqliteTableUtils.dropTable(db, "authorized_imsi");
      }
      // The backup is dropped only after its rows are copied into the new table.
      SqliteTableUtils.dropTable(db, tempTable);
      if (owner.schemaHandler != null) {
        owner.schemaHandler.ensureTable(db);
      }
    }

    private void createTable(SQLiteDatabase db, boolean prepopulate) {
      // c1 and c5 are NOT NULL, so any insert must give them values; c0 is the integer primary key
      // that updateRow matches as 1.
      StringBuilder fieldDefinitions =
          new StringBuilder("CREATE TABLE IF NOT EXISTS antitheft (")
            .append(Column.SETTINGS_ROW_ID.columnName)
            .append(" INTEGER PRIMARY KEY ASC,")
            .append(Column.ENABLE_PHONE_WIPE.columnName)
            .append(" INTEGER NOT NULL,")
            .append(Column.SMS_ALERT_NUMBER.columnName)
            .append(" TEXT,")
            .append(Column.ENABLE_REMOTE_ANTITHEFT.columnName)
            .append(" TEXT,")
            .append(Column.PREVIOUS_IMSI.columnName)
            .append(" TEXT,")
            .append(Column.DEVICE_ADMIN_ACTIVATION_REACTED.columnName)
            .append(" INTEGER NOT NULL")
            .append(",")
            .append(Column.USER_ENABLED_COMMANDS.columnName)
            .append(" INTEGER")
            .append(");");
      db.execSQL(fieldDefinitions.toString());

      if (prepopulate) {
        ContentValues values = new ContentValues();
        values.put(Column.SETTINGS_ROW_ID.columnName, 1L);
        // Fresh defaults: c1 off, no alert number, c3 true, c5 false, and mask 15 for all four
        // commands.
        values.put(Column.ENABLE_PHONE_WIPE.columnName, 0);
        values.put(Column.SMS_ALERT_NUMBER.columnName, (String) null);
        values.put(Column.ENABLE_REMOTE_ANTITHEFT.columnName, true);
        values.put(Column.DEVICE_ADMIN_ACTIVATION_REACTED.columnName, false);
        values.put(Column.USER_ENABLED_COMMANDS.columnName, toBitmask(owner.allCommands));
        String previousImsi = PlatformUtils.getImsi((Context) MobileSecurityApplication.getInstance());
        // Only c4 goes through encryptor.encrypt here; the other defaults are inserted as given.
        values.put(Column.PREVIOUS_IMSI.columnName, owner.encryptor.encrypt(previousImsi));
        // A failed insert throws, so opening the database fails instead of leaving a table with no
        // settings row.
        if (db.insert("antitheft", null, values) == -1L) throw new SQLiteException();
      }
    }
  }

  /**
   * Each key pairs an old long column name, used only when upgrading from below 9000000, with the
   * short name the table uses now.
   */
  public static enum Column implements SettingsBase.SettingKey {
    SETTINGS_ROW_ID("settings_row_id", "c0"),
    ENABLE_PHONE_WIPE("enable_phone_wipe", "c1"),
    SMS_ALERT_NUMBER("sms_alert_number", "c2"),
    ENABLE_REMOTE_ANTITHEFT("enable_remote_antitheft", "c3"),
    PREVIOUS_IMSI("previous_imsi", "c4"),
    DEVICE_ADMIN_ACTIVATION_REACTED("device_admin_activation_reacted", "c5"),
    USER_ENABLED_COMMANDS("", "c6");

    final String columnName;
    private final String columnKey;

    private Column(String key, String columnName) {
      columnKey = key;
      this.columnName = columnName;
    }

    @Override
    public final String getTableName() {
      return "antitheft";
    }

    @Override
    public final String getColumnName() {
      return columnName;
    }

    /**
     * Shared converter passed to every encrypt and copy call on this table.
     */
    public static final SensitiveSmsKeys ROW_CONVERTER = new SensitiveSmsKeys();
  }
}
