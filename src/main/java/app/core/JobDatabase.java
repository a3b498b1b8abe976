/*
 * Keeps scan jobs (t1), the infections they find (t2) and per-package tracked entries (t3) in one
 * SQLite database, and stores text columns in encoded form through a shared StringEncryptor2.
 * Callers write jobs with insertRecord and saveItem, add infections with insertInfection, and mark
 * them deleted (c6 = 1) through the dismiss and update methods. Reads go through queryTable, which
 * decodes the encoded columns into an in-memory cursor. Each write that changes rows posts a
 * content-resolver change on the matching ScanProvider URI. Every method except clearAll and the
 * schema callbacks reads db directly, so clearAll must have opened it first.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.Settings;

import com.telteno.ufo.Infection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A process-wide singleton, handed out by getInstance, that serves as both the SQLite helper and
 * the InfectionStore. Lookups compare encoder.encrypt(value) against stored values, so they match
 * only if the encoder gives the same output for the same input.
 */
public final class JobDatabase extends SQLiteOpenHelper implements InfectionStore {

    /**
     * Written only inside the synchronized getInstance; volatile makes the assigned instance
     * visible to other threads.
     */
    private static volatile JobDatabase instance;

    /**
     * Stays null until clearAll opens the writable database; every later read and write uses this
     * handle.
     */
    public SQLiteDatabase db;
    /**
     * Guards only the one-time open-and-check in clearAll.
     */
    private final Object lock;
    private final Context context;
    public final Uri jobsUri;
    private final Uri infectionsUri;
    private final Uri settingsUri;
    /**
     * Encodes every text value before it is stored or used as a lookup argument, and decodes
     * values read back; onUpgrade also depends on it.
     */
    private StringEncryptor2 encoder;
    /**
     * The t1 columns that hold encoded text; queryTable, checkDistinctValues and the migration in
     * onUpgrade all use this set.
     */
    private static ProductCodeSet jobFields;
    /**
     * The t2 columns that hold encoded text; queryTable also adds it to the set for any table
     * other than t1 or t2.
     */
    private static LowercaseCodeSet infectionFields;
    /**
     * The t3 columns that hold encoded text, checked by clearAll and decoded by queryTable for
     * tables other than t1 or t2.
     */
    private static DefaultAllowList settingsFields;
    /**
     * The columns returned by queryByName and queryByIds: path (c2), installed flag (c8) and
     * package (c3).
     */
    private static final String[] projection;
    /**
     * The row cap for t1; at 10000, insertRecord trims 1000 of the oldest jobs before adding one.
     */
    private long maxRows;

    /**
     * Synchronized so that concurrent first callers share one helper; later calls ignore the given
     * context and return the existing instance.
     */
    public static synchronized JobDatabase getInstance(final Context context) {
        if (JobDatabase.instance == null) {
            JobDatabase.instance = new JobDatabase(context);
        }
        return JobDatabase.instance;
    }

    private JobDatabase(final Context context) {
        // The database file is "jobs" at schema version 13; raising the version makes onUpgrade
        // run with the old and new numbers.
        super(context, "jobs", (SQLiteDatabase.CursorFactory)null, 13);
        this.lock = new Object();
        this.encoder = null;
        this.maxRows = 10000L;
        this.context = context;
        this.jobsUri = ScanProvider.getJobsUri(context);
        this.infectionsUri = ScanProvider.getInfectionsUri(context);
        this.settingsUri = ScanProvider.getApplicationDataUri(context);
        // The encoder is built here, before any database is opened, so it is already set when
        // onUpgrade runs its migration. Its inputs are the device's android_id from
        // Settings.Secure and the package name.
        this.encoder = new StringEncryptor2(Settings.Secure.getString(context.getContentResolver(), "android_id"), context.getPackageName());
    }

    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // t1 holds jobs: c1 job type, c2 status, c3 encoded path, c4 stop-on-error, c10 the flag
        // from insertRecord, and c11 and c12 the times status 1 and status 2 were first and last
        // saved.
        sqLiteDatabase.execSQL(" CREATE TABLE t1 ( _id INTEGER PRIMARY KEY AUTOINCREMENT, c1 INTEGER NOT NULL, c2 INTEGER NOT NULL,c3 TEXT, c5 INTEGER, c6 INTEGER, c7 INTEGER, c8 INTEGER, c9 TEXT, c4 INTEGER, c10 INTEGER DEFAULT 0,c11 INTEGER,c12 INTEGER );");
        // t2 holds infections keyed by job id in c1. UNIQUE ON CONFLICT REPLACE on c2 means that
        // inserting an encoded path that already exists deletes the old row and stores the new one
        // under a new _id.
        sqLiteDatabase.execSQL(" CREATE TABLE t2 ( _id INTEGER PRIMARY KEY AUTOINCREMENT, c1 INTEGER NOT NULL, c2 TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, c4 TEXT NOT NULL, c5 INTEGER NOT NULL, c3 TEXT, c6 INTEGER DEFAULT 0,c7 INTEGER DEFAULT 0,c8 INTEGER DEFAULT 0);");
        // t3 holds entries keyed by the encoded package name in cad1. cad4 links an entry to a t2
        // row, and cad10 holds the last-touched time that removeById compares against.
        sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS t3 ( _id INTEGER PRIMARY KEY AUTOINCREMENT, cad1 TEXT ,cad2 TEXT ,cad3 TEXT ,cad4 INTEGER DEFAULT 0 ,cad5 INTEGER DEFAULT 0 ,cad6 INTEGER DEFAULT 0 ,cad7 INTEGER DEFAULT 0 ,cad8 INTEGER NOT NULL ,cad9 INTEGER DEFAULT 0 ,cad10 INTEGER ,cad11 INTEGER ,cad12 INTEGER DEFAULT 0);");
    }

    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // Databases at version 10 or below still have the old jobs and infections tables. t1 and
        // t2 are created with every current column, rows are copied across through the name maps
        // below, and then the old tables are dropped.
        if (oldVersion <= 10 && newVersion >= 11) {
            sqLiteDatabase.execSQL(" CREATE TABLE t1 ( _id INTEGER PRIMARY KEY AUTOINCREMENT, c1 INTEGER NOT NULL, c2 INTEGER NOT NULL,c3 TEXT, c5 INTEGER, c6 INTEGER, c7 INTEGER, c8 INTEGER, c9 TEXT, c4 INTEGER, c10 INTEGER DEFAULT 0,c11 INTEGER,c12 INTEGER );");
            sqLiteDatabase.execSQL(" CREATE TABLE t2 ( _id INTEGER PRIMARY KEY AUTOINCREMENT, c1 INTEGER NOT NULL, c2 TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, c4 TEXT NOT NULL, c5 INTEGER NOT NULL, c3 TEXT, c6 INTEGER DEFAULT 0,c7 INTEGER DEFAULT 0,c8 INTEGER DEFAULT 0);");
            // Maps each old column name to its short t1 column name for
            // PlatformUtils.migrateTable; the encoder and the t1 field set are passed to it as
            // well.
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("_id", "_id");
            hashMap.put("jobtype", "c1");
            hashMap.put("status", "c2");
            hashMap.put("path", "c3");
            hashMap.put("stop_on_error", "c4");
            hashMap.put("latesterror", "c5");
            hashMap.put("currentscancount", "c6");
            hashMap.put("infectioncount", "c7");
            hashMap.put("totalnumberoffiles", "c8");
            hashMap.put("packagename", "c9");
            PlatformUtils.migrateTable(sqLiteDatabase, "jobs", "t1", hashMap, this.encoder, JobDatabase.jobFields);
            final HashMap<String, String> hashMap2 = new HashMap<String, String>();
            hashMap2.put("_id", "_id");
            hashMap2.put("jobid", "c1");
            hashMap2.put("filePath", "c2");
            hashMap2.put("infectionname", "c4");
            hashMap2.put("infectionType", "c5");
            hashMap2.put("packagename", "c3");
            hashMap2.put("is_deleted", "c6");
            hashMap2.put("is_filtered", "c7");
            hashMap2.put("is_installed_pkg", "c8");
            PlatformUtils.migrateTable(sqLiteDatabase, "infections", "t2", hashMap2, this.encoder, JobDatabase.infectionFields);
            // The old tables are dropped only after both copies have run, because each copy reads
            // from its old table.
            PlatformUtils.dropTable(sqLiteDatabase, "jobs");
            PlatformUtils.dropTable(sqLiteDatabase, "infections");
        }
        else if (oldVersion == 11 && newVersion >= 12) {
            // A version 11 database already has t1 and t2 but lacks c10 to c12 and t3. For
            // example, an 11 to 13 upgrade adds the three columns here, and the later IF NOT
            // EXISTS then leaves t3 untouched.
            sqLiteDatabase.execSQL("ALTER TABLE t1 ADD COLUMN c10 INTEGER DEFAULT 0;");
            sqLiteDatabase.execSQL("ALTER TABLE t1 ADD COLUMN c11 INTEGER");
            sqLiteDatabase.execSQL("ALTER TABLE t1 ADD COLUMN c12 INTEGER");
            sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS t3 ( _id INTEGER PRIMARY KEY AUTOINCREMENT, cad1 TEXT ,cad2 TEXT ,cad3 TEXT ,cad4 INTEGER DEFAULT 0 ,cad5 INTEGER DEFAULT 0 ,cad6 INTEGER DEFAULT 0 ,cad7 INTEGER DEFAULT 0 ,cad8 INTEGER NOT NULL ,cad9 INTEGER DEFAULT 0 ,cad10 INTEGER ,cad11 INTEGER ,cad12 INTEGER DEFAULT 0);");
        }
        // Covers every path below 13, including a database at version 12 that needs only t3. IF
        // NOT EXISTS keeps this from failing after either branch above has already created the
        // table.
        if (oldVersion < 13) {
            sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS t3 ( _id INTEGER PRIMARY KEY AUTOINCREMENT, cad1 TEXT ,cad2 TEXT ,cad3 TEXT ,cad4 INTEGER DEFAULT 0 ,cad5 INTEGER DEFAULT 0 ,cad6 INTEGER DEFAULT 0 ,cad7 INTEGER DEFAULT 0 ,cad8 INTEGER NOT NULL ,cad9 INTEGER DEFAULT 0 ,cad10 INTEGER ,cad11 INTEGER ,cad12 INTEGER DEFAULT 0);");
        }
    }

    /**
     * Opens the writable database on the first call and checks that each encoded column of all
     * three tables can be queried. If any check fails, every table is dropped and recreated empty,
     * which loses all stored jobs, infections and entries. Later calls do nothing because db is
     * already set.
     */
    @Override
    public final void clearAll() {
        synchronized (this.lock) {
            if (this.db == null) {
                this.db = this.getWritableDatabase();
                // Recreate all tables if any of them cannot be read back
                if (!(this.checkDistinctValues("t1", JobDatabase.jobFields) && this.checkDistinctValues("t2", JobDatabase.infectionFields) && this.checkDistinctValues("t3", JobDatabase.settingsFields))) {
                    PlatformUtils.dropTable(this.db, "t1");
                    PlatformUtils.dropTable(this.db, "t2");
                    PlatformUtils.dropTable(this.db, "t3");
                    this.onCreate(this.db);
                }
            }
        }
    }

    /**
     * Adds a new job with status 0 and returns its row id, or -1 when the insert fails. In that
     * case no notification is sent.
     */
    @Override
    public final long insertRecord(final int jobType, final String path, final boolean stopOnError, final boolean flag) {
        // Drop the oldest tenth of the jobs once the table is full
        if (DatabaseUtils.queryNumEntries(this.db, "t1") >= this.maxRows) {
            // With maxRows at 10000 this selects the 1000 lowest job ids. The infections are
            // deleted first because both statements reuse this subquery: deleting the jobs first
            // would make it pick the next 1000 jobs instead.
            final String oldestJobIds = "SELECT _id from t1 ORDER BY _id ASC LIMIT " + this.maxRows / 10L;
            // Only infections already marked deleted (c6 = 1) go along with their jobs; live
            // infections of those jobs stay in t2.
            final String deleteInfections = "DELETE from t2 WHERE c6 = 1 AND c1 IN (" + oldestJobIds + ")";
            final String deleteJobs = "DELETE from t1 WHERE _id IN (" + oldestJobIds + ")";
            try {
                this.db.execSQL(deleteInfections);
                this.db.execSQL(deleteJobs);
            }
            catch (SQLException ex) {}
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("c1", (long) jobType);
        contentValues.put("c2", 0L);
        contentValues.put("c3", this.encoder.encrypt(path));
        contentValues.put("c4", stopOnError);
        contentValues.put("c10", flag ? 1L : 0L);
        final long insert = this.db.insert("t1", (String)null, contentValues);
        if (insert != -1L) {
            this.notifyUri(this.jobsUri, insert);
        }
        return insert;
    }

    /**
     * Writes a job's progress back to its t1 row, using the row id in condition.id. Objects that
     * are not a Condition are ignored.
     */
    @Override
    public final void saveItem(final Mode mode) {
        if (mode instanceof Condition) {
            final Condition condition = (Condition) mode;
            final ContentValues contentValues = new ContentValues();
            final int status = Condition.statusOf(condition);
            contentValues.put("c2", (long) status);
            contentValues.put("c3", this.encoder.encrypt(condition.getPackageName()));
            contentValues.put("c5", (long) condition.priority);
            contentValues.put("c6", (long) condition.currentScanCount);
            contentValues.put("c7", (long) condition.infectionCount);
            contentValues.put("c8", (long) condition.totalFiles);
            if (condition.getType() == 1 && ((InfectionTask) condition).packageName != null) {
                contentValues.put("c9", ((InfectionTask) condition).packageName);
                contentValues.put("c9", this.encoder.encrypt(((InfectionTask) condition).packageName));
            }
            // One timestamp serves both columns. c12 is overwritten on every save with status 2,
            // while c11 is written only once (see below).
            final long currentTimeMillis = System.currentTimeMillis();
            if (status == 2) {
                contentValues.put("c12", currentTimeMillis);
            }
            final int update = this.db.update("t1", contentValues, "_id = " + condition.id, (String[])null);
            // The "c11 is null" guard keeps the first time status 1 was saved. Later saves with
            // status 1 leave c11 as it is.
            if (status == 1) {
                final ContentValues contentValues2 = new ContentValues();
                contentValues2.put("c11", currentTimeMillis);
                this.db.update("t1", contentValues2, "_id = " + condition.id + " AND " + "c11" + " is null", (String[])null);
            }
            // The notification depends only on the main update touching exactly one row, not on
            // the c11 update.
            if (update == 1) {
                final long id = condition.id;
                this.notifyUri(this.jobsUri, id);
            }
        }
    }

    /**
     * Marks as deleted (c6 = 1, c7 = 0) the infections from other jobs that a finished job
     * covered. Only priorities 0 and 101 are processed. The job type decides the filter: types 1,
     * 3 and 6 take installed infections (type 1 also needs the same encoded package); types 5 and
     * 7 take any listed row; types 2 and 4 match by path through dismissMatching. Any other type
     * changes nothing.
     */
    @Override
    public final void saveRecord(final Condition condition) {
        final int priority = condition.priority;
        if (priority != 0 && priority != 101) {
            return;
        }
        if (condition.ids == null) {
            condition.ids = new ArrayList<String>();
        }
        final ArrayList<String> ids = condition.ids;
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // listAll returns the single id "-1" when no live infection exists, so this list means
        // there is nothing to dismiss.
        if (ids.size() == 1 && ids.get(0).equals("-1")) {
            return;
        }
        final Iterator<String> iterator = ids.iterator();
        while (iterator.hasNext()) {
            iterator.next();
        }
        final int kind = condition.getType();
        final String packageName = condition.getPackageName();
        final long id = condition.id;
        final ContentValues contentValues = new ContentValues();
        contentValues.put("c6", 1);
        contentValues.put("c7", 0);
        StringBuilder sb = null;
        ArrayList<String> list = null;
        // For example, type 3 with job id 7 and ids ["4","9"] builds "c1<> ? AND _id IN ( ?,? )
        // AND c8 = 1" with the arguments 7, 4 and 9.
        switch (kind) {
            case 1: {
                sb = new StringBuilder("c1<> ? ");
                list = new ArrayList<String>();
                list.add(String.valueOf(id));
                appendIdFilter(ids, sb, list);
                sb.append(" AND ");
                sb.append("c8").append(" = ").append(1);
                sb.append(" AND ");
                sb.append("c3").append(" = ? ");
                list.add(this.encoder.encrypt(((InfectionTask) condition).packageName));
                break;
            }
            case 3:
            case 6: {
                sb = new StringBuilder("c1<> ? ");
                list = new ArrayList<String>();
                list.add(String.valueOf(id));
                appendIdFilter(ids, sb, list);
                sb.append(" AND ");
                sb.append("c8").append(" = ").append(1).append(" ");
                break;
            }
            case 2: {
                if (condition.ids == null) {
                    condition.ids = new ArrayList<String>();
                }
                this.dismissMatching(packageName, id, false, condition.ids);
                return;
            }
            case 5:
            case 7: {
                sb = new StringBuilder("c1<> ? ");
                list = new ArrayList<String>();
                list.add(String.valueOf(id));
                appendIdFilter(ids, sb, list);
                break;
            }
            case 4: {
                if (condition.ids == null) {
                    condition.ids = new ArrayList<String>();
                }
                // Type 4 passes the path with a trailing slash and asks only for rows that are not
                // installed packages (c8 = 0).
                this.dismissMatching(withTrailingSlash(packageName), id, true, condition.ids);
                return;
            }
        }
        if (sb == null) {
            return;
        }
        if (this.db.update("t2", contentValues, sb.toString(), (String[])list.toArray(new String[list.size()])) > 0) {
            this.notifyUri(this.infectionsUri, -1L);
        }
    }

    /**
     * Appends one "?" placeholder per id and adds the ids as arguments in the same order, so they
     * line up with the caller's earlier arguments. For three ids it appends " AND _id IN ( ?,?,? )
     * ". With a null or empty list nothing is added, and the filter does not limit rows by id.
     */
    private static void appendIdFilter(final ArrayList<String> ids, final StringBuilder sb, final ArrayList<String> args) {
        if (ids != null && !ids.isEmpty()) {
            sb.append(" AND ").append("_id").append(" IN ( ");
            int n = 0;
            while (n < ids.size()) {
                sb.append("?,");
                ++n;
            }
            // Drops the comma after the last placeholder.
            sb.setLength(sb.length() - 1);
            sb.append(" ) ");
            args.addAll(ids);
        }
    }

    /**
     * Dismisses every infection at this path or below it, whatever job found it and whether or not
     * it is installed. -1 is the excluded job id.
     */
    @Override
    public final int deleteByName(final String path) {
        return this.dismissMatching(path, -1L, false, (ArrayList<String>)null);
    }

    // Marks as deleted every infection whose decrypted c2 equals the path or lies below it
    private int dismissMatching(final String path, final long excludedJobId, final boolean notInstalledOnly, final ArrayList<String> ids) {
        // For example, "/sdcard/app" becomes "/sdcard/app/". Rows at "/sdcard/app/x.apk" then
        // match, but "/sdcard/appdata" does not. A null path gives "", which every decoded value
        // starts with, so every candidate row matches.
        final String withTrailingSlash = withTrailingSlash(path);
        final ContentValues contentValues = new ContentValues();
        contentValues.put("c6", 1);
        contentValues.put("c7", 0);
        final StringBuilder sb = new StringBuilder();
        final ArrayList<String> args = new ArrayList<String>();
        sb.append("c1<> ? ");
        args.add(String.valueOf(excludedJobId));
        appendIdFilter(ids, sb, args);
        if (notInstalledOnly) {
            sb.append(" AND ").append("c8").append(" = ").append(0).append(" ");
        }
        int updated = 0;
        // SQL narrows rows only by job, id list and installed flag. The path test needs the
        // decoded c2 value, so it runs in Java on each row.
        final Cursor query = this.db.query("t2", new String[] { "_id", "c2" }, sb.toString(), (String[])args.toArray(new String[args.size()]), (String)null, (String)null, (String)null);
        if (query != null) {
            if (query.getCount() > 0 && query.moveToFirst()) {
                String idList = "";
                do {
                    final String decrypt = this.encoder.decrypt(query.getString(1));
                    if (decrypt.equals(path) || decrypt.startsWith(withTrailingSlash)) {
                        idList = idList + query.getString(0) + ", ";
                    }
                } while (query.moveToNext());
                // For example, "3, 5, " becomes "3, 5" by cutting at the last comma, ready for the
                // IN list.
                String joinedIds = idList;
                if (idList.contains(",")) {
                    joinedIds = idList.substring(0, idList.lastIndexOf(","));
                }
                updated = this.db.update("t2", contentValues, "_id IN ( " + joinedIds + ")", (String[])null);
            }
            query.close();
        }
        if (updated > 0) {
            this.notifyUri(this.infectionsUri, -1L);
        }
        return updated;
    }

    /**
     * Marks deleted every infection whose stored path equals the encoded filePath exactly, with no
     * prefix match. It returns the number of rows changed, and 0 for a null path.
     */
    @Override
    public final int countFor(final String filePath) {
        if (filePath == null) {
            return 0;
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("c6", 1L);
        contentValues.put("c7", 0L);
        final int update = this.db.update("t2", contentValues, "c2 = ? ", new String[] { this.encoder.encrypt(filePath) });
        if (update > 0) {
            this.notifyUri(this.infectionsUri, -1L);
        }
        return update;
    }

    /**
     * Marks deleted the installed-package infections (c8 = 1) for this package. It then removes
     * the package's t3 entries even when no infection row changed.
     */
    @Override
    public final int updateByName(final String packageName) {
        if (packageName == null) {
            return 0;
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("c6", 1L);
        contentValues.put("c7", 0L);
        final int update = this.db.update("t2", contentValues, "c3 = ? AND c8= 1", new String[] { this.encoder.encrypt(packageName) });
        if (update > 0) {
            this.notifyUri(this.infectionsUri, -1L);
        }
        this.removeTrackedEntries(packageName);
        return update;
    }

    /**
     * Deletes the matching entries one at a time, so that each removed row gets its own
     * notification carrying its row id.
     */
    private void removeTrackedEntries(final String packageName) {
        final Cursor query = this.db.query("t3", new String[] { "_id" }, "cad1= ?", new String[] { this.encoder.encrypt(packageName) }, (String)null, (String)null, (String)null);
        if (query != null) {
            if (query.moveToFirst()) {
                do {
                    final long rowId = query.getLong(query.getColumnIndex("_id"));
                    if (this.db.delete("t3", "_id = ?", new String[] { String.valueOf(rowId) }) > 0) {
                        this.notifyUri(this.settingsUri, rowId);
                    }
                } while (query.moveToNext());
            }
            query.close();
        }
    }

    /**
     * Returns "" for null, and otherwise the path with exactly one added "/" when it lacks one.
     */
    private static String withTrailingSlash(final String path) {
        if (path == null) {
            return "";
        }
        if (!path.endsWith("/")) {
            return path + "/";
        }
        return path;
    }

    // Runs the query and returns a copy with the encrypted columns decrypted
    public final Cursor queryTable(final SQLiteQueryBuilder sqLiteQueryBuilder, final String[] columns, final String selection, final String[] selectionArgs, String sortOrder) {
        // Sorting defaults to _id so that the copied rows come out in insertion order.
        if (sortOrder == null || sortOrder.isEmpty()) {
            sortOrder = "_id";
        }
        final HashSet<String> set = new HashSet<String>();
        // Picks the encoded columns by table name. Any table other than t1 or t2 gets the t3 and
        // t2 sets together.
        if (sqLiteQueryBuilder.getTables().equalsIgnoreCase("t1")) {
            set.addAll(JobDatabase.jobFields);
        }
        else if (sqLiteQueryBuilder.getTables().equalsIgnoreCase("t2")) {
            set.addAll(JobDatabase.infectionFields);
        }
        else {
            set.addAll(JobDatabase.settingsFields);
            set.addAll(JobDatabase.infectionFields);
        }
        String[] encryptedArgs = null;
        // Selection arguments are passed on only together with a selection, after encoding the
        // ones PlatformUtils matches to encoded columns. Arguments given without a selection are
        // dropped.
        if (selection != null && selectionArgs != null) {
            encryptedArgs = PlatformUtils.encryptSelectionArgs(this.encoder, set, selection, selectionArgs);
        }
        final Cursor query = sqLiteQueryBuilder.query(this.db, columns, selection, encryptedArgs, (String)null, (String)null, sortOrder);
        if (query != null) {
            final MatrixCursor matrixCursor = new MatrixCursor(query.getColumnNames());
            final int columnCount = query.getColumnCount();
            if (query.moveToFirst()) {
                final Object[] row = new Object[columnCount];
                do {
                    // Column names are lowercased before the set lookup. A column in the set is
                    // decoded as a string, and every other column is copied with getLong, so text
                    // columns outside the set do not keep their text.
                    for (int i = 0; i < columnCount; ++i) {
                        if (set.contains(query.getColumnName(i).toLowerCase())) {
                            row[i] = this.encoder.decrypt(query.getString(i));
                        }
                        else {
                            row[i] = query.getLong(i);
                        }
                    }
                    matrixCursor.addRow(row);
                } while (query.moveToNext());
            }
            // The database cursor is closed here, and the caller receives only the in-memory copy.
            query.close();
            return (Cursor)matrixCursor;
        }
        return query;
    }

    /**
     * Inserts an infection for jobId or refreshes the existing one, and returns the row id, or -1
     * on failure. An active infection is matched by package among installed rows, and any other
     * infection by c2. An existing row of the same severity is updated in place. One of a
     * different severity is deleted and a new row is inserted. For example, existing row 12 with
     * c5 = 2 and a new severity 3 gives a fresh _id from the insert.
     */
    @Override
    public final long insertInfection(final Infection infection, final long jobId) {
        long existingId = -1L;
        Cursor cursor;
        if (infection.active) {
            cursor = this.db.query("t2", (String[])null, "c3= ? AND c8= 1", new String[] { this.encoder.encrypt(infection.packageName) }, (String)null, (String)null, (String)null);
        }
        else {
            cursor = this.db.query("t2", (String[])null, "c2=?", new String[] { this.encoder.encrypt(infection.threatName) }, (String)null, (String)null, (String)null);
        }
        final boolean insertByDefault = true;
        int existingType = 1;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                existingId = cursor.getLong(cursor.getColumnIndex("_id"));
                existingType = cursor.getInt(cursor.getColumnIndex("c5"));
            }
            cursor.close();
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("c1", jobId);
        contentValues.put("c2", this.encoder.encrypt(infection.threatName));
        contentValues.put("c3", this.encoder.encrypt(infection.packageName));
        contentValues.put("c4", this.encoder.encrypt(infection.details));
        contentValues.put("c5", (long) infection.severity);
        // c6 is reset to 0, so an infection found again is live even if it was dismissed before.
        // c7 is not set: an update keeps the stored filtered flag, and an insert gets the default
        // 0.
        contentValues.put("c6", 0L);
        contentValues.put("c8", infection.active ? 1L : 0L);
        boolean needsInsert = insertByDefault;
        long resultId = existingId;
        if (existingId >= 0L) {
            if (existingType != infection.severity) {
                this.db.delete("t2", "_id=?", new String[] { String.valueOf(existingId) });
                needsInsert = insertByDefault;
                resultId = existingId;
            }
            else {
                needsInsert = false;
                // An update count other than one makes the result -1, so no notification or t3
                // stamping follows.
                if (this.db.update("t2", contentValues, "_id=?", new String[] { String.valueOf(existingId) }) != 1) {
                    resultId = -1L;
                }
                else {
                    resultId = existingId;
                }
            }
        }
        long rowId = resultId;
        if (needsInsert) {
            rowId = this.db.insert("t2", (String)null, contentValues);
        }
        // deleteById is true when the row's c7 is 1. In that case no notification is sent and no
        // t3 entry is stamped.
        if (rowId != -1L && !this.deleteById(rowId)) {
            this.notifyUri(this.infectionsUri, rowId);
            if (infection.active) {
                final String threatName = infection.threatName;
                final ContentValues contentValues2 = new ContentValues();
                // Points the t3 entries that share this threatName at the infection row and
                // refreshes cad10, so removeById does not expire them.
                contentValues2.put("cad4", rowId);
                contentValues2.put("cad10", System.currentTimeMillis());
                if (this.db.update("t3", contentValues2, "cad2 = ?", new String[] { this.encoder.encrypt(threatName) }) > 0) {
                    this.notifyTrackedChange(threatName);
                }
            }
        }
        return rowId;
    }

    /**
     * Sends one notification with the entry's own id, and only when exactly one t3 row has this
     * threatName. With no match or several matches, nothing is sent.
     */
    private void notifyTrackedChange(final String threatName) {
        final Cursor query = this.db.query("t3", new String[] { "_id" }, "cad2 = ?", new String[] { this.encoder.encrypt(threatName) }, (String)null, (String)null, (String)null);
        if (query != null) {
            if (query.getCount() == 1) {
                query.moveToFirst();
                this.notifyUri(this.settingsUri, query.getLong(query.getColumnIndex("_id")));
            }
            query.close();
        }
    }

    /**
     * Sets or clears c7 on a single infection row. deleteById and insertInfection read that flag.
     */
    @Override
    public final int updateEnabled(final long id, final boolean filtered) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("c7", filtered ? 1 : 0);
        final int update = this.db.update("t2", contentValues, "_id = ? ", new String[] { String.valueOf(id) });
        if (update > 0) {
            this.notifyUri(this.infectionsUri, id);
        }
        return update;
    }

    /**
     * Reads the row through queryTable, so the row id goes into the WHERE clause rather than the
     * arguments. Returns true only when exactly one row exists and its c7 is 1; a missing row
     * gives false.
     */
    @Override
    public final boolean deleteById(final long id) {
        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.appendWhere("_id = " + id);
        sqLiteQueryBuilder.setTables("t2");
        final Cursor queryTable = this.queryTable(sqLiteQueryBuilder, (String[])null, (String)null, (String[])null, (String)null);
        long filtered = 0L;
        if (queryTable != null) {
            if (queryTable.getCount() == 1) {
                queryTable.moveToFirst();
                filtered = queryTable.getLong(queryTable.getColumnIndex("c7"));
            }
            queryTable.close();
        }
        return filtered == 1L;
    }

    /**
     * An id of 0 or below, as with the -1 that bulk updates pass, notifies the base URI. For
     * example, id 42 notifies the jobs URI with "/42" appended. Nothing is sent without a context.
     */
    public final void notifyUri(final Uri uri, final long id) {
        if (this.context != null) {
            Uri target;
            if (id > 0L) {
                target = Uri.withAppendedPath(uri, String.valueOf(id));
            }
            else {
                target = uri;
            }
            this.context.getContentResolver().notifyChange(target, null);
        }
    }

    /**
     * Finds live infections (c6 = 0) whose path or package equals the name.
     * appendWhereEscapeString quotes each encoded value as a SQL string literal.
     */
    @Override
    public final Cursor queryByName(final String name) {
        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("t2");
        sqLiteQueryBuilder.appendWhere("( ");
        sqLiteQueryBuilder.appendWhere("c2");
        sqLiteQueryBuilder.appendWhere(" = ");
        sqLiteQueryBuilder.appendWhereEscapeString(this.encoder.encrypt(name));
        sqLiteQueryBuilder.appendWhere(" OR ");
        sqLiteQueryBuilder.appendWhere("c3");
        sqLiteQueryBuilder.appendWhere(" = ");
        sqLiteQueryBuilder.appendWhereEscapeString(this.encoder.encrypt(name));
        sqLiteQueryBuilder.appendWhere(" )");
        sqLiteQueryBuilder.appendWhere(" AND ");
        sqLiteQueryBuilder.appendWhere("c6");
        sqLiteQueryBuilder.appendWhere(" = 0");
        return this.queryTable(sqLiteQueryBuilder, JobDatabase.projection, (String)null, (String[])null, (String)null);
    }

    /**
     * Lists live infections, leaving out any whose path or package is among the given strings.
     * Each string is tested against both c2 and c3. With a null or empty list, every live
     * infection is returned.
     */
    @Override
    public final Cursor queryByIds(final ArrayList<String> excluded) {
        if (excluded != null && excluded.size() > 0) {
            for (final String ignored : excluded) {
            }
        }
        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("t2");
        sqLiteQueryBuilder.appendWhere("c6");
        sqLiteQueryBuilder.appendWhere(" = 0");
        // For two strings the clause becomes "c6 = 0 AND ( c2 NOT IN (x,y ) AND ( c3 IS NULL OR c3
        // NOT IN (x,y )))", where x and y are the encoded, quoted values.
        if (excluded != null && excluded.size() > 0) {
            sqLiteQueryBuilder.appendWhere(" AND ( ");
            final Iterator<String> filePathIterator = excluded.iterator();
            sqLiteQueryBuilder.appendWhere("c2");
            sqLiteQueryBuilder.appendWhere(" NOT IN (");
            sqLiteQueryBuilder.appendWhereEscapeString(this.encoder.encrypt(filePathIterator.next()));
            while (filePathIterator.hasNext()) {
                sqLiteQueryBuilder.appendWhere(",");
                sqLiteQueryBuilder.appendWhereEscapeString(this.encoder.encrypt(filePathIterator.next()));
            }
            // Rows without a package (plain files) have a null c3, which NOT IN would drop.
            sqLiteQueryBuilder.appendWhere(" ) AND ( c3 IS NULL OR ");
            // A second iterator is used because the first one was used up by the c2 list.
            final Iterator<String> packageIterator = excluded.iterator();
            sqLiteQueryBuilder.appendWhere("c3");
            sqLiteQueryBuilder.appendWhere(" NOT IN (");
            sqLiteQueryBuilder.appendWhereEscapeString(this.encoder.encrypt(packageIterator.next()));
            while (packageIterator.hasNext()) {
                sqLiteQueryBuilder.appendWhere(",");
                sqLiteQueryBuilder.appendWhereEscapeString(this.encoder.encrypt(packageIterator.next()));
            }
            sqLiteQueryBuilder.appendWhere(" )))");
        }
        return this.queryTable(sqLiteQueryBuilder, JobDatabase.projection, (String)null, (String[])null, (String)null);
    }

    /**
     * Returns the ids of all live infections as strings, or the single entry "-1" when there are
     * none. saveRecord treats that entry as an empty list.
     */
    @Override
    public final ArrayList listAll() {
        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("t2");
        sqLiteQueryBuilder.appendWhere("c6");
        sqLiteQueryBuilder.appendWhere(" = 0");
        final Cursor queryTable = this.queryTable(sqLiteQueryBuilder, new String[] { "_id" }, (String)null, (String[])null, (String)null);
        final ArrayList<String> list = new ArrayList<String>();
        if (queryTable != null) {
            // A new cursor starts before the first row, so moveToNext alone walks every row.
            while (queryTable.moveToNext()) {
                list.add(String.valueOf(queryTable.getLong(queryTable.getColumnIndex("_id"))));
            }
            queryTable.close();
        }
        if (list.isEmpty()) {
            list.add("-1");
        }
        return list;
    }

    // Reads the distinct values of every given column, in pages of 500 rows for large columns; false if any query fails
    private boolean checkDistinctValues(final String table, final HashSet<String> columns) {
        // Column names come from the static field sets and go straight into the SQL. The index i
        // walks the set's array form, which keeps the same order while the set is unchanged.
        boolean ok = true;
        Cursor query = null;
        int i = 0;
        int distinctCount = 0;
        try {
            while (i < columns.size()) {
                final String countSql = "SELECT  COUNT(DISTINCT( " + (String)columns.toArray()[i] + " )) as dist_count from " + table + " where " + (String)columns.toArray()[i] + " is not null";
                distinctCount = 0;
                if ((query = this.db.rawQuery(countSql, (String[])null)) != null) {
                    if (query.getCount() > 0) {
                        query.moveToFirst();
                        distinctCount = query.getInt(query.getColumnIndex("dist_count"));
                    }
                    query.close();
                }
                // Columns with more than 500 distinct values are read in pages. Each page is a
                // query that starts at an _id and returns at most 500 rows.
                if (distinctCount > 500) {
                    int minId = 0;
                    int maxId = 0;
                    final String rangeSql = "SELECT MIN(_id) as min_id, MAX(_id) as max_id FROM ( SELECT _id from " + table + " where " + (String)columns.toArray()[i] + " IS NOT NULL )";
                    if (query != null) {
                        query.close();
                    }
                    if ((query = this.db.rawQuery(rangeSql, (String[])null)) != null) {
                        if (query.getCount() > 0) {
                            query.moveToFirst();
                            minId = query.getInt(query.getColumnIndex("min_id"));
                            maxId = query.getInt(query.getColumnIndex("max_id"));
                        }
                        query.close();
                    }
                    final String pageSql = "SELECT DISTINCT " + (String)columns.toArray()[i] + " from " + table + " where " + "_id" + " >= ? AND " + (String)columns.toArray()[i] + " IS NOT NULL ORDER BY " + "_id" + " LIMIT " + 500;
                    // For example, ids from 1 to 1200 give pages starting at 1, 501 and 1001, and
                    // the loop stops at 1501. The results are closed without being read, so only
                    // an exception thrown while issuing a query turns the result false.
                    while (minId <= maxId) {
                        if ((query = this.db.rawQuery(pageSql, new String[] { Integer.toString(minId) })) != null) {
                            query.close();
                        }
                        minId += 500;
                    }
                }
                else {
                    final String distinctSql = "SELECT distinct (" + (String)columns.toArray()[i] + " ) from " + table + " where " + (String)columns.toArray()[i] + " is not null";
                    if ((query = this.db.rawQuery(distinctSql, (String[])null)) != null) {
                        query.close();
                    }
                }
                ++i;
            }
            return ok;
        }
        catch (Exception ex) {
            ok = false;
            return ok;
        }
        finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Updates the t3 entry for this package, or inserts one when none exists. Every write stamps
     * cad10 with the current time. When more than one entry matches, they are all updated but no
     * notification is sent.
     */
    @Override
    public final void insertEntry(final String packageName, final String threatName, final String cad3, final long cad5, final boolean cad6, final boolean cad7, final boolean cad9, final boolean cad12) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("cad2", this.encoder.encrypt(threatName));
        contentValues.put("cad3", this.encoder.encrypt(cad3));
        contentValues.put("cad5", cad5);
        contentValues.put("cad6", cad6);
        contentValues.put("cad7", cad7);
        contentValues.put("cad9", cad9);
        contentValues.put("cad10", System.currentTimeMillis());
        contentValues.put("cad12", cad12);
        final int update = this.db.update("t3", contentValues, "cad1 = ?", new String[] { this.encoder.encrypt(packageName) });
        if (update == 1) {
            this.notifyTrackedChange(threatName);
        }
        else if (update == 0) {
            // A new entry starts with status (cad8) 0. cad1 is added only here, since the update
            // above finds rows by it.
            contentValues.put("cad1", this.encoder.encrypt(packageName));
            contentValues.put("cad8", 0L);
            final long insert;
            // insert returns -1 on failure, so only a positive row id leads to the linking update
            // below. Its EXISTS guard leaves cad4 at its default 0 when no infection matches;
            // without it, the subquery would set cad4 to NULL.
            if ((insert = this.db.insert("t3", (String)null, contentValues)) > 0L) {
                // Link the new entry to a live installed-package infection, if there is one
                this.db.execSQL("UPDATE t3 set cad4 = ( SELECT t2._id FROM t2, t3 WHERE t2.c3 = t3.cad1 AND t2.c6 = 0 AND c8 = 1 AND t3._id = " + insert + " )  WHERE _id = ? AND EXISTS ( SELECT * from t2 , t3 WHERE t2.c3 = t3.cad1 AND t2.c6 = 0 AND c8 = 1 AND t3._id = " + insert + " ) ", new Object[] { insert });
                this.notifyUri(this.settingsUri, insert);
            }
        }
    }

    /**
     * Deletes every t3 entry whose last-touched time is older than cutoffTime. The time is
     * refreshed by insertEntry, updateStatus and insertInfection, so only entries left alone since
     * the cutoff are removed.
     */
    @Override
    public final void removeById(final long cutoffTime) {
        if (this.db.delete("t3", "cad10 < ? ", new String[] { String.valueOf(cutoffTime) }) > 0) {
            this.notifyUri(this.settingsUri, -1L);
        }
    }

    /**
     * Sets the status of every entry with this threatName and refreshes its cad10 time. A
     * notification follows only when exactly one entry matches (see notifyTrackedChange).
     */
    @Override
    public final void updateStatus(final String threatName, final int status) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("cad8", (long) status);
        contentValues.put("cad10", System.currentTimeMillis());
        if (this.db.update("t3", contentValues, "cad2 = ?", new String[] { this.encoder.encrypt(threatName) }) > 0) {
            this.notifyTrackedChange(threatName);
        }
    }

    static {
        // The field sets are filled when the class loads, before the constructor runs, so they are
        // ready for onUpgrade and clearAll.
        JobDatabase.instance = null;
        JobDatabase.jobFields = new ProductCodeSet();
        JobDatabase.infectionFields = new LowercaseCodeSet();
        JobDatabase.settingsFields = new DefaultAllowList();
        projection = new String[] { "c2", "c8", "c3" };
    }
}
