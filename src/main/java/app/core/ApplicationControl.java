/*
 * Keeps per-app access policies, category policies, per-day usage schedules, usage times and
 * feature settings for application control in a local SQLite database, and resolves the policy for
 * a given package and component. Package names are encrypted with the shared DataEncryptor before
 * they are stored in or looked up from application_list column c0, and getPackageNames decrypts
 * them on the way out. Most public methods lock the instance and go through the private
 * queryTable/queryTableSorted, updateTable, insertRow and deleteRows helpers, which turn
 * SQLException into null or zero results instead of throwing. Policy writes and settings changes
 * call back the registered StateListeners. The nested ControlDbHelper creates and migrates the
 * schema, and seeds application_list from the installed packages when the feature is enabled.
 */
package app.core;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.cryptography.DataEncryptor;
import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.core.AppAccessManager.Policy;

public final class ApplicationControl extends SettingsBase
{
   /**
    * Package name of the running application; resolvePolicy uses it to allow the app's own
    * components without a database lookup.
    */
   private final String packageName;
   /**
    * Class name of BrowserActivity, the one component of this app that resolvePolicy does not
    * allow automatically.
    */
   private final String browserActivityName;
   /**
    * Encrypts package names before they are written to or matched against application_list c0;
    * lookups compare c0 as an exact string, so a name is found only when encrypt yields the same
    * text it yielded when the row was written.
    */
   final DataEncryptor encryptor;
   /**
    * StateListeners called by notifyListeners; addListener checks contains first, so each listener
    * is held at most once.
    */
   private final ConcurrentLinkedQueue listeners;
   
   /**
    * Takes the encryptor and package name from the application singleton; the database helper is
    * not created here but in initDbHelper, and the database opens on the first getReadableDatabase
    * or getWritableDatabase call.
    */
   ApplicationControl(){
      listeners = new ConcurrentLinkedQueue();
      MobileSecurityApplication.getInstance();
      encryptor = MobileSecurityApplication.getDataEncryptor();
      packageName = MobileSecurityApplication.getInstance().getPackageName();
      browserActivityName = BrowserActivity.class.getName();
   }
   
   public final synchronized void addListener(StateListener stateListener){
      if (!listeners.contains(stateListener)) {
       listeners.add(stateListener);
      }
   }
   
   public final synchronized void removeListener(StateListener stateListener){
      listeners.remove(stateListener);
   }
   
   @Override
   protected final void initDbHelper() {
      databaseHelper = new ControlDbHelper(MobileSecurityApplication.getInstance(), "ApplicationControlSettings.db");
   }

   /**
    * Nothing reacts here; setSettingBoolean and setSettingInteger notify listeners themselves.
    */
   @Override
   protected final void onSettingChanged(SettingsBase.SettingKey settingKey) {
   }

   /**
    * A null from getSettingInteger2 (no settings row, or no such column) counts as disabled, and
    * any non-zero stored value as enabled, e.g. stored 1 gives true and stored 0 gives false.
    */
   public final synchronized boolean isApplicationControlEnabled() {
      Integer val = getSettingInteger2(ApplicationControl.Setting.APPLICATION_CONTROL_ENABLED);
      if (val == null) {
         return false;
      }
      else {
      final int i = val;
      if (0 != i) {
         return true;
      }
      else {
         return false;
      }
      }
   }
   
   /**
    * Enabling first seeds application_list through importInstalledApps, doing a full rescan when
    * FORCE_REFRESH_APPS is non-zero; if the import fails, false is returned and the enabled flag
    * is left as it was. Disabling skips the import. The result is whether the settings row update
    * changed exactly one row.
    */
   public final synchronized boolean setApplicationControlEnabled(boolean enabled){
      Integer val = getSettingInteger2(Setting.FORCE_REFRESH_APPS);
      boolean forceRefresh = false;
      if (val != null) {
         if(0 != val){
            forceRefresh = true;
         }
      }
      if(enabled){
         if(!((ControlDbHelper)databaseHelper).importInstalledApps(databaseHelper.getWritableDatabase(),forceRefresh)){
            return false;
         }
         // Cleared only after a successful import, so a requested refresh is kept when the import
         // fails.
         setSettingBoolean(Setting.FORCE_REFRESH_APPS, false);
      }
      return setSettingBoolean(Setting.APPLICATION_CONTROL_ENABLED, enabled);
   }
   
   public final void clearAllData(){
      synchronized(this){
         // The settings row is reset to defaults rather than deleted, because every setter updates
         // that one row and reports failure when no row is changed.
         updateTable("application_control_settings",null,null,defaultSettingValues());
         final SQLiteDatabase writableDatabase = this.databaseHelper.getWritableDatabase();
         try {
            // All six deletes share one transaction: an SQLException returns before
            // setTransactionSuccessful, and endTransaction in finally then rolls back, so either
            // every table is emptied or none is. The settings reset above is outside this
            // transaction.
            writableDatabase.beginTransaction();
            writableDatabase.delete("app_usage", null, null);
            writableDatabase.delete("time_limits", null, null);
            writableDatabase.delete("daily_limits", null, null);
            writableDatabase.delete("app_categories", null, null);
            writableDatabase.delete("application_list", null, null);
            writableDatabase.delete("categories", null, null);
            writableDatabase.setTransactionSuccessful();
         }
         catch (SQLException ex) {
            return;
         }
         finally {
            writableDatabase.endTransaction();
        }
      }
   }
   
   /**
    * An explicit per-app policy other than BasedOnCategory is returned unchanged. Otherwise the
    * app falls back to its categories: no app id or no category rows gives BlockAlways; else the
    * result starts at AllowAlways and is raised by each category, ranked AllowAlways,
    * AllowWithTimeLimits, BlockAlways, stopping at the first BlockAlways. Example: categories with
    * AllowWithTimeLimits and BasedOnCategory give AllowWithTimeLimits, since a category whose
    * policy is BasedOnCategory, including one with no categories row, never raises the level.
    */
   public final synchronized Policy getPolicyFor(final String packageName, final String className) {
      Policy policyFor = resolvePolicy(packageName, className);
      if (policyFor != Policy.BasedOnCategory) {
         return policyFor;
      }
      policyFor = Policy.BlockAlways;
      int appId;
      if ((appId = getAppId(packageName)) != -1) {
         final Set appCategories = getAppCategories(appId);
         if (appCategories.size() > 0) {
            policyFor = Policy.AllowAlways;
            final Iterator iterator = appCategories.iterator();
            Policy categoryPolicy;
            // Combine the policies of all categories; the most restrictive one wins.
            do {
               if (!iterator.hasNext()) {
                  return policyFor;
               }
               categoryPolicy = getCategoryPolicy((Category)iterator.next());
               switch (policyFor) {
                  case BasedOnCategory: {
                     break;
                  }
                  case AllowAlways: {
                     if (categoryPolicy != Policy.AllowWithTimeLimits && categoryPolicy != Policy.BlockAlways) {
                        categoryPolicy = policyFor;
                     }
                     break;
                  }
                  case AllowWithTimeLimits: {
                     if (categoryPolicy != Policy.BlockAlways) {
                        categoryPolicy = policyFor;
                     }
                     break;
                  }
                  case BlockAlways: {
                     categoryPolicy = policyFor;
                     break;
                  }
                  default: {
                     categoryPolicy = Policy.AllowAlways;
                     break;
                  }
               }
               // Keeping the more restrictive of the two means the order of the HashSet iteration
               // does not change the result.
               policyFor = categoryPolicy;
            } while (categoryPolicy != Policy.BlockAlways);
         }
      }
      return policyFor;
   }

   /**
    * When s2 is non-null, s must be non-null as well, since s.equals is called on it; with a null
    * s2 the app's own package goes through the database like any other.
    */
   public final Policy resolvePolicy(final String s, final String s2) {
      synchronized(this){
      // The app's own components, except the browser, are always allowed.
      if (s2 != null && s.equals(this.packageName) && !this.browserActivityName.equals(s2)) {
         return Policy.AllowAlways;
      }
      
      // The stored c1 code is turned back into a Policy with Policy.fromCode.
      final Cursor queryApplicationList = this.queryApplicationList("c0", this.encryptor.encrypt(s));
      Policy policy = Policy.BasedOnCategory;
      if (queryApplicationList != null) {
          try {
              policy = Policy.fromCode(queryApplicationList.getInt(queryApplicationList.getColumnIndex("c1")));
          }
          finally {
              queryApplicationList.close();
          }
      }
      else if (queryApplicationList == null) {
          // A package seen for the first time gets a row with BasedOnCategory, which also gives it
          // an ID for getAppId and fires notifyListeners(true) from setPolicy.
          this.setPolicy(s, policy);
      }
      return policy;
      }
   }

    /**
     * Updates the row whose c0 matches the encrypted name, or inserts one (getting a new
     * autoincrement ID) when none exists; a null name is ignored without notification. Listeners
     * then get true, the same flag setSettingBoolean sends for TIME_LIMITS_ENABLED.
     */
    public final synchronized void setPolicy(final String s, final Policy policy) {
        Cursor close = null;
        if (s == null) {
            return;
        }
        String s2 = this.encryptor.encrypt(s);
        try {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("c0", s2);
            contentValues.put("c1", policy.code);
            close = this.queryApplicationList("c0", s2);
            if (close != null) {
                this.updateTable("application_list", "c0=?", new String[] { s2 }, contentValues);
            }
            else {
                this.insertRow("application_list", contentValues);
            }
        }
        finally {
            if (close != null) {
                close.close();
            }
        }
        this.notifyListeners(true);
    }

   /**
    * Reads the categories row whose c0 equals the category id as a string; with no such row the
    * result is BasedOnCategory, which getPolicyFor treats as adding no restriction.
    */
   private Policy getCategoryPolicy(final Category category) {
      synchronized(this){
      final Cursor queryTable = this.queryTable("categories", "c0=?", new String[] { String.valueOf(category.id) });
      Policy policy = Policy.BasedOnCategory;
      if (queryTable != null) {
          try {
              policy = Policy.fromCode(queryTable.getInt(queryTable.getColumnIndex("c1")));
          }
          finally {
              queryTable.close();
          }
      }
      return policy;
      }
   }
   
   /**
    * Builds day n's schedule from its time_limits rows, its daily_limits row (86400000 when there
    * is none) and the AD_HOC_TIME setting; a ScheduleException from the UsageSchedule constructor
    * makes the result null.
    */
   public final synchronized UsageSchedule getUsageLimits(final int n) {
      final ArrayList<TimeRange> timeLimits = this.getTimeLimits(n);
      final int dailyLimit = this.getDailyLimit(n);
      final int settingInteger2 = getSettingInteger2(Setting.AD_HOC_TIME);
      UsageSchedule usageSchedule;
      try {
         usageSchedule = new UsageSchedule(n, timeLimits, dailyLimit, settingInteger2);
      }
      catch (ScheduleException ex) {
         usageSchedule = null;
      }
      return usageSchedule;
   }
   
   /**
    * Replaces the day's time ranges as a whole: every existing time_limits row for the day is
    * deleted and each range is inserted again, so an empty list leaves the day with no ranges.
    */
   public final void saveUsageLimits(final UsageSchedule usageSchedule) {
      synchronized(this){
      final int day = usageSchedule.day;
      final ArrayList<TimeRange> timeLimits = usageSchedule.timeLimits;
      this.deleteRows("time_limits", "c0=?", new String[] { String.valueOf(day) });
      try {
         for (final TimeRange next : timeLimits) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("c0", Integer.valueOf(day));
            contentValues.put("c1", Integer.valueOf(next.start));
            contentValues.put("c2", Integer.valueOf(next.end));
            this.insertRow("time_limits", contentValues);
         }
      }
      catch (Throwable t) {
         throw t;
      }
      // The daily limit is written as an update when the day already has a daily_limits row and as
      // an insert otherwise, keeping one row per day.
      final int dailyLimit = usageSchedule.dailyLimit;
      final ContentValues contentValues2 = new ContentValues();
      contentValues2.put("c0", Integer.valueOf(day));
      contentValues2.put("c1", Integer.valueOf(dailyLimit));
      final String[] array = { String.valueOf(day) };
      Cursor queryTable = null;
      try {
         queryTable = this.queryTable("daily_limits", "c0=?", array);
         if (queryTable != null) {
            this.updateTable("daily_limits", "c0=?", array, contentValues2);
         }
         else {
            this.insertRow("daily_limits", contentValues2);
         }
      }
      finally {
         if (queryTable != null) {
            queryTable.close();
         }
      }
      // Saving resets AD_HOC_TIME to 0, and through setSettingInteger this notifies listeners with
      // false.
      this.setSettingInteger(ApplicationControl.Setting.AD_HOC_TIME, 0);
      }
   }

   /**
    * Sums c1 over every app_usage row in one query; an SQLException or a cursor with no first row
    * gives 0.
    */
   public final int getTotalUsage() {
      final int n = 0;
      synchronized(this){
      Cursor rawQuery = null;
      try {
         final String format = String.format("SELECT SUM(%s) FROM %s", "c1", "app_usage");
         final SQLiteDatabase readableDatabase = this.databaseHelper.getReadableDatabase();
         final String[] selectionArgs = null;
         rawQuery = readableDatabase.rawQuery(format, selectionArgs);
         int int1 = n;
         if (rawQuery != null) {            
            int1 = n;
            if (rawQuery.moveToFirst()) {
               int1 = rawQuery.getInt(0);
            }
         }
         return int1;
      }
      catch (SQLException ex) {}
      finally{
        if (rawQuery != null)
            rawQuery.close();
      }
      return n;
      }
   }

   /**
    * Empties app_usage for every app and resets AD_HOC_TIME; listeners are notified with false by
    * setSettingInteger.
    */
   public final void resetUsage() {
      synchronized(this){
      this.deleteRows("app_usage", null, null);
      this.setSettingInteger(ApplicationControl.Setting.AD_HOC_TIME, 0);
      }
   }

   /**
    * Returns c1 of the app's usage row; an unknown package or an app with no usage row gives 0.
    */
   public final int getUsageTime(final String s) {
      synchronized(this){
      final int appId = this.getAppId(s);
      final int n = 0;
      int usage = n;
      if (appId != -1) {
      final Cursor queryTable = this.queryTable("app_usage", "c0=?", new String[] { String.valueOf(appId) });
      usage = n;
      if (queryTable != null) {
      try {
         usage = queryTable.getInt(queryTable.getColumnIndex("c1"));
      }
      finally {
         queryTable.close();
      }
      }
      }
      return usage;
      }
   }

   /**
    * Writes c1 for the app and keeps the existing last-used value c2 when a row exists; a new row
    * starts with c2 = 0. An unknown package returns early without notifying listeners; otherwise
    * listeners get false.
    */
   public final synchronized void setUsageTime(final String s, final int n) {
      final int appId = this.getAppId(s);
      if (appId == -1) {
         return;
      }
            Cursor queryTable = null;
            try {
                final String[] array = { String.valueOf(appId) };
                queryTable = this.queryTable("app_usage", "c0=?", array);
                final ContentValues contentValues = new ContentValues();
                contentValues.put("c0", Integer.valueOf(appId));
                contentValues.put("c1", Integer.valueOf(n));
                contentValues.put("c2", Integer.valueOf(0));
                if (queryTable != null) {
                    contentValues.put("c2", queryTable.getLong(queryTable.getColumnIndex("c2")));
                    this.updateTable("app_usage", "c0=?", array, contentValues);
                }
                else {
                    this.insertRow("app_usage", contentValues);
                }
            }
            finally {
                if (queryTable != null) {
                    queryTable.close();
                }
            }
            this.notifyListeners(false);
   }

   /**
    * Sorting by c2 descending puts the most recent last-used time across all apps first; an empty
    * app_usage table gives null. c2 holds Date.getTime() values written by setLastUsed, so new
    * Date rebuilds the stored time.
    */
   public final Date getLastUsedDate() {
      synchronized(this){
      final Cursor queryTableSorted = this.queryTableSorted("app_usage", null, null, "c2 DESC");
      if (queryTableSorted == null) {
         return null;
      }
      final long long1 = queryTableSorted.getLong(queryTableSorted.getColumnIndex("c2"));
      queryTableSorted.close();
      return new Date(long1);
      }
   }

    /**
     * Gives null both for a package with no application_list row and for an app that has never had
     * a usage row.
     */
    public final Date getLastUsed(final String s) {
        synchronized (this) {
            final int appId = this.getAppId(s);
            if (appId == -1) {
                return null;
            }
            final Cursor queryTable = this.queryTable("app_usage", "c0=?", new String[] { String.valueOf(appId) });
            if (queryTable != null) {
                final long long1;
                try {
                    long1 = queryTable.getLong(queryTable.getColumnIndex("c2"));
                }
                finally {
                    queryTable.close();
                }
                return new Date(long1);
            }
            return null;
        }
    }

   /**
    * Mirrors setUsageTime: c2 gets date.getTime() and the existing usage c1 is kept, or set to 0
    * for a new row. Unlike setUsageTime, listeners are not notified.
    */
   public final synchronized void setLastUsed(final String s, final Date date) {
      final int appId = this.getAppId(s);
      if (appId == -1) {
         return;
      }
      Cursor queryTable2 = null;
      try {
         queryTable2 = this.queryTable("app_usage", "c0=?", new String[] { String.valueOf(appId) });
         final ContentValues contentValues = new ContentValues();
         contentValues.put("c0", Integer.valueOf(appId));
         contentValues.put("c1", Integer.valueOf(0));
         contentValues.put("c2", Long.valueOf(date.getTime()));
         if (queryTable2 != null) {
            contentValues.put("c1", Integer.valueOf(queryTable2.getInt(queryTable2.getColumnIndex("c1"))));
            this.updateTable("app_usage", "c0=?", new String[] { String.valueOf(appId) }, contentValues);
         }
         else {
            this.insertRow("app_usage", contentValues);
         }
      }
      finally {
          if(queryTable2 != null){
              queryTable2.close();
          }
      }
   }

   /**
    * Usage and category rows point at application_list.ID through c0, so they are deleted before
    * the application_list row itself.
    */
   public final synchronized void removeApp(final String s) {
      final int appId = this.getAppId(s);
      if (appId == -1) {
         return;
      }
      this.deleteRows("app_usage", "c0=?", new String[] { String.valueOf(appId) });
      this.deleteRows("app_categories", "c0=?", new String[] { String.valueOf(appId) });
      this.deleteRows("application_list", "ID=?", new String[] { String.valueOf(appId) });
   }
   
   /**
    * True when no application_list row holds the encrypted name; calling resolvePolicy for a
    * package inserts such a row, so afterwards this returns false for it.
    */
   public final synchronized boolean isAppMissing(final String s) {
      final Cursor queryApplicationList = this.queryApplicationList("c0", this.encryptor.encrypt(s));
      final boolean b = queryApplicationList == null;
      if (queryApplicationList != null) {
         queryApplicationList.close();
      }
      return b;
   }
   
   /**
    * Reads the column from the first settings row, since queryTable returns cursors already on
    * their first row; the result is null when the table is empty or the column is absent
    * (getColumnIndex returns -1).
    */
   public final Integer getSettingInteger2(final ApplicationControl.Setting setting) {
      int n = -1;
      Integer value = null;
      final Cursor queryTable = this.queryTable("application_control_settings", null, null);
      if (queryTable != null) {
      try {
         final int columnIndex = queryTable.getColumnIndex(setting.column);
         if (columnIndex != n) {
            n = queryTable.getInt(columnIndex);
            value = n;
         }
      }
      finally {
         queryTable.close();
      }
      }
      final StringBuilder sb = new StringBuilder("getSettingInteger(");
      sb.append(setting.column);
      sb.append(" ) = ");
      sb.append(value);
      return value;
   }
   
   /**
    * Stores true as 1 and false as 0. Success means exactly one row was updated, which holds while
    * the settings table has its single row; only a successful TIME_LIMITS_ENABLED change notifies
    * listeners, with true.
    */
   public final boolean setSettingBoolean(final ApplicationControl.Setting setting, final boolean b) {
      final ContentValues contentValues = new ContentValues();
      int n;
      if (b) {
         n = 1;
      }
      else {
         n = 0;
      }
      contentValues.put(setting.column, Integer.valueOf(n));
      final String column = setting.column;
      boolean b2 = false;
      if (this.updateTable("application_control_settings", null, null, contentValues) == 1) {
         b2 = true;
      }
      else {
         b2 = false;
      }
      if (b2 && setting == ApplicationControl.Setting.TIME_LIMITS_ENABLED) {
         this.notifyListeners(true);
      }
      return b2;
   }

   /**
    * Every successful change notifies listeners with false, including the AD_HOC_TIME resets done
    * by saveUsageLimits and resetUsage.
    */
   public final boolean setSettingInteger(final ApplicationControl.Setting setting, final int i) {
      final ContentValues contentValues = new ContentValues();
      contentValues.put(setting.column, Integer.valueOf(i));
      final String column = setting.column;
      boolean b = false;
      if (this.updateTable("application_control_settings", null, null, contentValues) == 1) {
         b = true;
      }
      else {
         b = false;
      }
      if (b) {
         this.notifyListeners(false);
      }
      return b;
   }

   /**
    * Returns the ID of the application_list row matching the encrypted name, or -1 when there is
    * no row or the query fails.
    */
   private int getAppId(final String s) {
      final Cursor queryApplicationList = this.queryApplicationList("c0", this.encryptor.encrypt(s));
      int int1 = -1;
      if (queryApplicationList != null) {
      try {
         int1 = queryApplicationList.getInt(queryApplicationList.getColumnIndex("ID"));
      }
      finally {
         queryApplicationList.close();
      }
      }
      return int1;
   }

   /**
    * Collects one Category per app_categories row whose c0 is the app id; do-while is used because
    * the cursor is already on its first row. An id of -1 or no rows gives an empty set.
    */
   private HashSet getAppCategories(final int i) {
      final HashSet set = new HashSet();
      if (i != -1) {
         final Cursor queryTable = this.queryTable("app_categories", "c0=?", new String[] { String.valueOf(i) });
         if (queryTable != null) {
            try {
               final int columnIndex = queryTable.getColumnIndex("c1");
               do {
                  set.add(Category.fromId(queryTable.getInt(columnIndex)));
               } while (queryTable.moveToNext());
            }
            finally{
             queryTable.close();   
            }
         }
      }
      return set;
   }
   
   /**
    * Each row's c1 and c2 become the start and end of a TimeRange; a ScheduleException from any
    * row makes the whole result null, while a day without rows gives an empty list.
    */
   private ArrayList<TimeRange> getTimeLimits(final int n) {
      final String[] array = { String.valueOf(n) };
      final ArrayList<TimeRange> list = new ArrayList<TimeRange>();
      final Cursor queryTable = this.queryTable("time_limits", "c0=?", array);
      if (queryTable != null) {
      try {
         final int columnIndex = queryTable.getColumnIndex("c1");
         final int columnIndex2 = queryTable.getColumnIndex("c2");
         do {
            list.add(new TimeRange(queryTable.getInt(columnIndex), queryTable.getInt(columnIndex2)));
         } while (queryTable.moveToNext());
      }
      catch (ScheduleException ex) {
         return null;
      }
      finally {
         queryTable.close();
      }
      }
      return list;
   }

   /**
    * Returns c1 of the day's daily_limits row, or 86400000 when the day has no row.
    */
   private int getDailyLimit(final int n) {
      final Cursor queryTable = this.queryTable("daily_limits", "c0=?", new String[] { String.valueOf(n) });
      int int1 = 86400000;
      if (queryTable != null) {
      try {
         int1 = queryTable.getInt(queryTable.getColumnIndex("c1"));
      }
      finally {
         queryTable.close();
      }
      }
      return int1;
   }
   
   /**
    * The column name s is concatenated into the where clause, while the value is bound as an
    * argument.
    */
   private Cursor queryApplicationList(final String s, final String s2) {
      return this.queryTable("application_list", s + "=?", new String[] { s2 });
   }
   
    private synchronized Cursor queryTable(final String s, final String s2, final String[] array) {
        return this.queryTableSorted(s, s2, array, null);
    }
   
    /**
     * A cursor is returned only when it is on a first row, so callers read it without calling
     * moveToFirst and must close it; an empty result is closed here and reported as null, the same
     * as an SQLException, so null means no rows.
     */
    private synchronized Cursor queryTableSorted(final String s, final String s2, final String[] array, final String s3) {
        try {
            final Cursor query = this.databaseHelper.getReadableDatabase().query(s, null, s2, array, null, null, s3);
            if (query.moveToFirst()) {
                return query;
            }
            query.close();
            return null;
        }
        catch (SQLException ex) {
            return null;
        }
    }
    
    /**
     * Returns the number of updated rows, or 0 on SQLException; a null whereClause updates every
     * row, which the settings writes rely on for their single row.
     */
    private int updateTable(final String s, final String s2, final String[] array, final ContentValues contentValues) {
        new StringBuilder("Table name = ").append(s).append(", values = ").append(contentValues).append(", whereClause = ").append((s2 == null) ? "" : s2).append(", whereArgs = ").append((array == null) ? "" : array.toString());
        try {
            return this.databaseHelper.getWritableDatabase().update(s, contentValues, s2, array);
        }
        catch (SQLException ex) {
            return 0;
        }
    }
   
    /**
     * Returns the new row ID, the -1 that SQLiteDatabase.insert reports on failure, or 0 on
     * SQLException.
     */
    private long insertRow(final String s, final ContentValues contentValues) {
        new StringBuilder("Table name = ").append(s).append(", values = ").append(contentValues);
        try {
            return this.databaseHelper.getWritableDatabase().insert(s, null, contentValues);
        }
        catch (SQLException ex) {
            return 0L;
        }
    }
    
    /**
     * A null whereClause deletes all rows; returns the number deleted, or 0 on SQLException.
     */
    private int deleteRows(final String s, final String s2, final String[] soi) {
        Arrays.deepToString(soi);
        try {
            return this.databaseHelper.getWritableDatabase().delete(s, s2, soi);
        }
        catch (SQLException ex) {
            return 0;
        }
    }
    
    /**
     * Describes the single settings row: row_id 1 and every flag 0. MALFUNCTION_STATUS is not set
     * here, so an insert takes its column default of 0 and a clearAllData update leaves it
     * unchanged.
     */
    static ContentValues defaultSettingValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(Setting.ROW_ID.column, 1);
        final String enabledColumn = Setting.APPLICATION_CONTROL_ENABLED.column;
        MobileSecurityApplication.getInstance().getResources();
        contentValues.put(enabledColumn, 0);
        contentValues.put(Setting.TIME_LIMITS_ENABLED.column, 0);
        contentValues.put(Setting.FORCE_REFRESH_APPS.column, 0);
        contentValues.put(Setting.AD_HOC_TIME.column, 0);
        return contentValues;
    }

   /**
    * With always true only BlockAlways apps are returned; with false, AllowWithTimeLimits apps are
    * returned too. Only explicit per-app c1 values are matched, so apps restricted through their
    * categories are not included. The c0 values are decrypted back to package names; an
    * SQLException returns the names read so far.
    */
   public final ArrayList<String> getPackageNames(boolean always) {
      synchronized(this){
      String selection = "c1=?";
      String block = Integer.toString(Policy.BlockAlways.code);
      String allowLimits = Integer.toString(Policy.AllowWithTimeLimits.code);
      String[] args =  { block };
      if (!always) {
         selection = "c1=?" + " OR c1=?";
         args = new String[] { block, allowLimits };
      }
      final ArrayList<String> packages = new ArrayList<String>();
      Cursor c = null;
      try {
         c = this.databaseHelper.getReadableDatabase().query("application_list", new String[] { "c0" }, selection, args, (String)null, (String)null, (String)null);
         for (boolean moveToFirst = c.moveToFirst(); moveToFirst; moveToFirst = c.moveToNext()) {
            packages.add(this.encryptor.decrypt(c.getString(0)));
         }
      }
      catch (SQLException ex) {}
      finally {
         if (c != null) {
            c.close();
         }
      }
      return packages;
      }
   }

    /**
     * True when any row of the given table has c1 equal to the AllowWithTimeLimits code; onUpgrade
     * calls it on the backup list, and a query error gives false.
     */
    static boolean hasTimeLimitedApps(final SQLiteDatabase sqLiteDatabase, final String s) {
        Cursor c = null;
        final String[] args = { Integer.toString(Policy.AllowWithTimeLimits.code) };
        boolean moveToFirst = false;
        try {
            c = sqLiteDatabase.query(s, new String[] { "c0" }, "c1=?", args, (String)null, (String)null, (String)null);
            moveToFirst = c.moveToFirst();
        }
        catch (SQLException ex) {
            return moveToFirst;
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return moveToFirst;
    }

   /**
    * Callbacks run on the caller's thread while the instance lock is held; Java monitors are
    * reentrant, so a listener may call back into this object from the same thread, while other
    * threads wait.
    */
   private synchronized void notifyListeners(final boolean b) {
      final Iterator iterator = this.listeners.iterator();
      while (iterator.hasNext()) {
         ((StateListener)iterator.next()).onStateChanged(b);
      }
   }
   
   final class ControlDbHelper extends SQLiteOpenHelper
   {
      private ApplicationControl owner;
      
      public ControlDbHelper(MobileSecurityApplication mobilesecurityapplication, String s) {
         // onUpgrade compares the old version against this scale of numbers when choosing its
         // migration steps.
         super(mobilesecurityapplication, s, null, 16200000);
         owner = ApplicationControl.this;
      }
      
      /**
       * Creates every table and inserts the default settings row; createTables throws
       * SQLiteException when that insert fails, so creation does not finish without the row.
       */
      @Override
      public final void onCreate(SQLiteDatabase sqlitedatabase) {
         createTables(sqlitedatabase, Boolean.valueOf(true));
         if (owner.schemaHandler != null) {
            owner.schemaHandler.createTable(sqlitedatabase);
         }
      }
      
      /**
       * application_list and the settings table are rebuilt by renaming them to _backup, creating
       * fresh tables, copying rows across and dropping the backups; the other tables are created
       * only if missing and keep their rows. Before 9000000, application_name and
       * is_access_allowed map to c0 and c1 with c0 encrypted, and only row_id and the enabled flag
       * of the settings are carried over.
       */
      @Override
      public final void onUpgrade(SQLiteDatabase sqlitedatabase, int oldver, int newver) {
         boolean istimelimit;
         if(oldver < 8000000){
            sqlitedatabase.execSQL("DROP TABLE application_log");
         }
         sqlitedatabase.execSQL("ALTER TABLE application_list RENAME TO application_list_backup");
         sqlitedatabase.execSQL("ALTER TABLE application_control_settings RENAME TO application_control_settings_backup");
         // false skips inserting the default settings row, since the copied backup rows fill the
         // table.
         createTables(sqlitedatabase, Boolean.valueOf(false));
         if(oldver < 9000000){
            MobileSecurityApplication.getInstance();
            final DataEncryptor encryptor = MobileSecurityApplication.getDataEncryptor();
            final HashSet encryptedColumns = new HashSet();
            final HashMap appListMap = new HashMap();
            appListMap.put("application_name","c0");
            appListMap.put("is_access_allowed","c1");
            encryptedColumns.add("c0");
            SqliteTableUtils.copyTable(sqlitedatabase, "application_list_backup", "application_list", appListMap, encryptor, encryptedColumns);
            appListMap.clear();
            appListMap.put(Setting.ROW_ID.name, Setting.ROW_ID.column);
            appListMap.put(Setting.APPLICATION_CONTROL_ENABLED.name, Setting.APPLICATION_CONTROL_ENABLED.column);
            SqliteTableUtils.copyTable(sqlitedatabase, "application_control_settings_backup", "application_control_settings", appListMap, null, null);
         }
         else{
            SqliteTableUtils.copyTable(sqlitedatabase, "application_list_backup", "application_list", null, null, null);
            SqliteTableUtils.copyTable(sqlitedatabase, "application_control_settings_backup", "application_control_settings", null, null, null);
            // TIME_LIMITS_ENABLED is set to whether the backup list held any AllowWithTimeLimits
            // app.
            if(oldver < 15200000){
               final ContentValues cv = new ContentValues();
               if(hasTimeLimitedApps(sqlitedatabase, "application_list_backup")){
                  istimelimit = true;
               }
               else{
                  istimelimit = false;
               }
               cv.put(Setting.TIME_LIMITS_ENABLED.column, istimelimit);
               sqlitedatabase.update("application_control_settings", cv, null, null);
            } 
         }
         SqliteTableUtils.dropTable(sqlitedatabase, "application_list_backup");
         SqliteTableUtils.dropTable(sqlitedatabase, "application_control_settings_backup");
         if (owner.schemaHandler != null) {
            owner.schemaHandler.ensureTable(sqlitedatabase);
         }
      }
      
      /**
       * Every statement uses IF NOT EXISTS, so rerunning it during upgrade leaves existing tables
       * and their rows untouched. app_categories and app_usage reference application_list.ID
       * through their c0 columns.
       */
      private static void createTables(SQLiteDatabase sqlitedatabase, Boolean bval) {
         sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS application_list (ID INTEGER PRIMARY KEY AUTOINCREMENT,c0 TEXT,c1 INTEGER NOT NULL);");
         sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS categories (ID INTEGER PRIMARY KEY AUTOINCREMENT,c0 TEXT,c1 INTEGER NOT NULL);");
         sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS time_limits (ID INTEGER PRIMARY KEY AUTOINCREMENT,c0 INTEGER NOT NULL,c1 INTEGER NOT NULL,c2 INTEGER NOT NULL);");
         sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS daily_limits (ID INTEGER PRIMARY KEY AUTOINCREMENT,c0 INTEGER NOT NULL,c1 INTEGER NOT NULL);");
         sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS app_categories (ID INTEGER PRIMARY KEY AUTOINCREMENT,c0 INTEGER NOT NULL,c1 INTEGER NOT NULL," + String.format("FOREIGN KEY(%s) REFERENCES %s(%s)", new Object[] {"c0", "application_list", "ID"}) + ");");
         sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS app_usage (ID INTEGER PRIMARY KEY AUTOINCREMENT,c0 INTEGER NOT NULL,c1 INTEGER,c2 INTEGER," + String.format("FOREIGN KEY(%s) REFERENCES %s(%s)", new Object[] {"c0", "application_list", "ID"}) + ");");
         sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS application_control_settings (" + Setting.ROW_ID.column + " INTEGER PRIMARY KEY," + Setting.APPLICATION_CONTROL_ENABLED.column + " INTEGER NOT NULL," + Setting.TIME_LIMITS_ENABLED.column + " INTEGER, " 
         + Setting.FORCE_REFRESH_APPS.column + " INTEGER NOT NULL DEFAULT 0, " + Setting.AD_HOC_TIME.column + " INTEGER NOT NULL DEFAULT 0, " + Setting.MALFUNCTION_STATUS.column + " INTEGER NOT NULL DEFAULT 0);");
         if (bval && -1L == sqlitedatabase.insert("application_control_settings", (String)null, defaultSettingValues())) {
            throw new SQLiteException();
         }
      }
      
      /**
       * With rows already present and no forced refresh nothing is scanned. Otherwise the package
       * names from getSystemPackages and the installed applications are gathered in one Set, so
       * duplicates collapse, and all inserts run in one transaction; an SQLException returns false
       * and endTransaction rolls every insert back.
       */
      private boolean importInstalledApps(SQLiteDatabase sqlitedatabase, boolean forceRefresh) {
         boolean isEmpty;
         Cursor cursor = null;
         cursor = sqlitedatabase.query("application_list", new String[] { "COUNT(*)" }, null,null, null, null, null);
         isEmpty = true;
         if (cursor != null){
            try {
               if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                  int count = cursor.getInt(0);
                  isEmpty = false;
               }
            }
            finally {
               if (cursor != null) {
                  cursor.close();
               }
            }
         }
         if (cursor != null) {
            cursor.close();
         }
         if (!isEmpty && !forceRefresh) {
            return true;
         }
         boolean success = true;
         AppAccessManager appaccessmanager = FeatureSettings.getInstance().getAppControlHelper();
         sqlitedatabase.beginTransaction();
         try {
            Set set = appaccessmanager.getSystemPackages();
            for (ApplicationInfo applicationinfo: appaccessmanager.application.getPackageManager().getInstalledApplications(0x2000)){
               set.add(applicationinfo.packageName);
            }
            Set user_visible_packages = new HashSet();
            AppState.getInstance();
            if (!"".isEmpty()){
               for (PackageInfo packageinfo: appaccessmanager.getUserVisibleApps()){
                  user_visible_packages.add(packageinfo.packageName);
               }
            }
            int app_count = set.size();
            ContentValues appval = new ContentValues();
            for (String appname : (Set<String>)set) {
               String enc_appname = owner.encryptor.encrypt(appname);
               // On a refresh of a non-empty table, names already listed are skipped, so their
               // stored policies are kept.
               if (!isEmpty) {
                  Cursor cursor1 = sqlitedatabase.query("application_list", null, "c0=?", new String[]{enc_appname}, null, null, null);
                  if (cursor1 != null) {
                     try {
                        boolean exists = cursor1.moveToFirst();
                        if (exists) {
                           if (cursor1 != null) {
                              cursor1.close();
                           }
                           continue;
                        }
                     } finally {
                        if (cursor1 != null) {
                           cursor1.close();
                        }
                     }
                  }

                  if (cursor1 != null) {
                     cursor1.close();
                  }
               }

               appval.clear();
               appval.put("c0", enc_appname);
               // User-visible apps start as AllowWithTimeLimits and all others as AllowAlways.
               if (user_visible_packages.contains(appname)) {
                  appval.put("c1", Integer.valueOf(Policy.AllowWithTimeLimits.code));
               } 
               else {
                  appval.put("c1", Integer.valueOf(Policy.AllowAlways.code));
               }

               sqlitedatabase.insert("application_list", null, appval);
            }
            
            sqlitedatabase.setTransactionSuccessful();
         } catch (SQLException ex) {
            success = false;
         } finally {
            sqlitedatabase.endTransaction();
         }

         return success;
      }
   }
   
   /**
    * name is the column name used before 9000000, read when copying old settings in onUpgrade, and
    * column is the current name; only ROW_ID and APPLICATION_CONTROL_ENABLED are copied that way.
    * Every key belongs to the single-row application_control_settings table.
    */
   public enum Setting implements SettingKey
   {
      ROW_ID("row_id", "row_id"),
      APPLICATION_CONTROL_ENABLED("application_control_enabled", "c0"),
      TIME_LIMITS_ENABLED("c1", "c1"),
      FORCE_REFRESH_APPS("c2", "c2"),
      AD_HOC_TIME("c3","c3"),
      MALFUNCTION_STATUS("c4","c4");
      
      private final String name;
      private final String column;
      
      private Setting(final String name, final String column) {
         this.name = name;
         this.column = column;
      }
      
      @Override
      public final String getTableName() {
         return "application_control_settings";
      }
      
      @Override
      public final String getColumnName() {
         return column;
      }
   }
}
