package app.core;

import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the settings stores that keep their values in one SQLite database each. The subclass
 * makes the database helper; the base keeps, beside the values, which columns remote management
 * has locked ("not editable"), in the not_editable_columns table of the same database.
 */
public abstract class SettingsBase {
  /** A column of a settings table. */
  public static interface SettingKey {
    String getTableName();

    String getColumnName();
  }

  protected SQLiteOpenHelper databaseHelper;

  /** Creates the not_editable_columns table when the helper creates or upgrades the database. */
  protected NotEditableColumnsStore schemaHandler;

  private final DatabaseLock lock = new DatabaseLock();

  protected SettingsBase() {
    initDbHelper();
    schemaHandler = new NotEditableColumnsStore(databaseHelper, lock);
  }

  /** Sets databaseHelper to a new helper for the subclass's database. */
  protected abstract void initDbHelper();

  /** Called after the editable flag of a setting has changed. */
  protected abstract void onSettingChanged(SettingKey setting);

  /**
   * The store for the current helper. When the helper was replaced or released, a new store is
   * made and its table is made sure of, as the new database may have been created without it.
   */
  private synchronized NotEditableColumnsStore columnStore() {
    if (schemaHandler == null || schemaHandler.helper != databaseHelper) {
      schemaHandler = new NotEditableColumnsStore(databaseHelper, lock);
      if (databaseHelper != null) {
        try {
          schemaHandler.ensureTable(databaseHelper.getWritableDatabase());
        } catch (SQLException e) {
        }
      }
    }
    return schemaHandler;
  }

  /**
   * True when remote management has not locked the setting. Without a database it is false.
   */
  public boolean isEditable(SettingKey setting) {
    return columnStore().isColumnEditable(setting.getTableName(), setting.getColumnName());
  }

  /**
   * Sets whether the setting may be changed by the user; the subclass hears of a change that
   * was stored.
   */
  protected boolean setBooleanValue(SettingKey setting, boolean editable) {
    boolean updated = columnStore().updateNotEditableColumn(
        setting.getTableName(), setting.getColumnName(), editable);
    if (updated) {
      onSettingChanged(setting);
    }
    return updated;
  }

  /** Drops what the base holds for the database; the subclass closes the helper itself. */
  protected synchronized void releaseResources() {
    schemaHandler = null;
  }
}
