/*
 * Application subclass that runs per-process startup, performs feature initialization and
 * publishes an initialization state to observers. In the main process, attachBaseContext installs
 * the crash handler. It also deletes the databases and migrates data when the encrypted version
 * marker differs or the settings database came from a newer build. onCreate then runs initialize,
 * either synchronously or on a background thread through run(). initialize checks device and MAC
 * rules, applies upgrade handlers, checks for conflicting packages and reports the resulting state
 * to every registered observer. The static instance is set in attachBaseContext, so getInstance
 * returns null before then.
 */
package com.telteno.ms.engine;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.telteno.ms.cryptography.DataEncryptor;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationInfoProvider;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.tracking.TrackingHelper;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import app.core.AndroidVersion;
import app.core.DataMigrator;
import app.core.JsonMerger;
import app.core.PackageHelper;
import app.core.ProductManager;
import app.core.SecurityStateManager;
import app.core.SubprocessInitializer;
import app.core.UpdateStatusMonitor;

public class MobileSecurityApplication extends Application implements Runnable {
    /**
     * Set in attachBaseContext; other classes reach the application through getInstance.
     */
    private static MobileSecurityApplication instance;
    /**
     * Package name and label of the first conflicting package found by hasConflictingApp; stays
     * null until one is found and is passed along with every state notification.
     */
    private CharSequence[] conflictingApp = null;
    /**
     * Becomes true just before initialize runs, whether on the calling thread or on the background
     * thread.
     */
    private static boolean initialized = false;
    
    public static interface IApplicationInitObserver {
        void onInitStateChanged(int state, CharSequence[] conflictingApp);
    }

    public static MobileSecurityApplication getInstance() {
        return instance;
    }

    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        instance = this;

        // The process is identified before any setup, because helper processes must skip the crash
        // handler, the migration and the version handling below.
        boolean isMain = isMainProcess(base);

        if (!"release".equals("debug")) {
            // Remove log file if it exists
            File f = new File(JsonMerger.store.path);
            if (f.exists()) {
                f.delete();
            }
        }

        if (isMain) {
            if (!AndroidVersion.isCompatible(this)) {
                AndroidVersion.prepare();
            }
            JsonMerger.store.setContent("");

            registerActivityLifecycleCallbacks(SecurityCodeCache.getInstance());

            File sdCard = Environment.getExternalStorageDirectory();
            // The previous default handler is kept so that DefaultExceptionHandler can hand each
            // crash on to it after writing its log to the external storage root.
            Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(sdCard.getAbsolutePath(), defaultHandler));
        }

        // Non-main processes stop here, so only the main process touches the version marker and
        // the databases.
        if (!isMainProcess(base)) {
            return;
        }

        // Expected plain-text marker; it matches the value that ApplicationDataState.saveVersionId
        // encrypts and stores.
        String keyVersion = "1";
        DataEncryptor encryptor = ProductManager.getInstance().getEncryptor();

        // Create local application data object
        ApplicationDataState appData = new ApplicationDataState(this,
                encryptor);

        // Constructing ApplicationDataState already writes the marker when it was absent, so on a
        // first install the stored value decrypts to "1". The check below then passes unless
        // hasOlderDatabase reports a newer database.
        String versionId = null;
        SharedPreferences settings = appData.application
                .getSharedPreferences("04112016_001",
                        Context.MODE_PRIVATE);
        String encryptedValue = settings.getString("VersionId",
                null);
        if (encryptedValue != null) {
            versionId = appData.encryptor.decrypt(encryptedValue);
        }
        // Example: a marker that decrypts to anything other than "1", or a settings row whose
        // saved app version exceeds the installed version code, deletes every database, runs
        // DataMigrator and rewrites the marker.
        if (!keyVersion.equals(versionId) || hasOlderDatabase()) {
            // Delete old database files
            String databases[] = databaseList();
            for (String name : databases) {
                deleteDatabase(name);
            }
            DataMigrator.migrate(this);

            // Set new version state
            appData.saveVersionId();
        }
    }

    /**
     * @return true If the stored settings were written by a newer application version
     */
    private boolean hasOlderDatabase() {
        // With no database at all there is nothing to compare, so the answer is false.
        if (databaseList().length == 0) {
            return false;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            File file = getDatabasePath("FsmsSettings.db");
            String path = file.getPath();
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            cursor = db.query("settings", null, null, null, null, null, null);
            // Only the first settings row is read. With an app-version column, e.g. stored 120
            // against installed 110, the result is true. Without that column, the schema version
            // is compared with a fixed threshold instead.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(ApplicationSettings.Key.APP_VERSION.columnName);
                boolean x;
                if (columnIndex != -1) {
                    int savedVersion = cursor.getInt(columnIndex);
                    int currentVersion = PackageHelper.getVersionCode(this);
                    x = savedVersion > currentVersion;
                } else {
                    x = db.getVersion() > 16500100;
                }
                return x;
            }
        } catch (SQLException e) {
            // leave returnValue false
        } finally {
            // Closing in finally releases the cursor and the database on the early return as well.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Reached for an empty settings table or a SQLException.
        return false;
    }

    /**
     * Returns the part of this process's name that follows the package name, e.g. ":web" for a
     * process named <package>:web. It returns an empty string for the main process or when no
     * running entry matches.
     */
    private static String getProcessSuffix(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int mypid = android.os.Process.myPid();
        String pkg = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            if (appProcess.pid == mypid && appProcess.processName != null
                    && appProcess.processName.startsWith(pkg)) {
                return appProcess.processName.substring(pkg.length());
            }
        }
        return "";
    }

    /**
     * @param context A context
     * @return true If the current process is "main" (default) process; false otherwise
     */
    private static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int mypid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            if (appProcess.pid == mypid) {
                // Main means the process name equals the package name exactly.
                return context.getPackageName().equals(appProcess.processName);
            }
        }
        // When no running entry has this pid, the process is treated as the main one.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Subprocesses other than the web process only run the subprocess initialization
        String processName= getProcessSuffix(this);
        // The web process runs the subprocess initializer and then goes on to the full
        // initialization, while other non-main processes return right after it.
        boolean isWebProcess = ":web".equals(processName);
        if (isWebProcess || !isMainProcess(this)) {
            SubprocessInitializer.init(this);
            if (!isWebProcess) {
                return;
            }
        }

        // Without a recorded update date, initialize on a background thread
        Date lastUpdated = ApplicationSettings.getInstance().getLastUpdateDate();
        // A null or EPOCH date sends initialization to a background thread.
        boolean noUpdateNeeded = lastUpdated != null && !ApplicationSettings.EPOCH.equals(lastUpdated);
       
        
        // On this branch initialize runs on the calling thread and onCreate waits for it;
        // otherwise this object is the Runnable for a new thread.
        if (noUpdateNeeded) {
            // Do it synchronously
            initialized = true;
            initialize();
        } else {
            Thread thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Clears the security state before terminating the whole process.
     */
    public static void exitApp(){
    	 SecurityStateManager.getInstance().clear();
       System.exit(0);
    }

    @Override
    public void run() {
        initialized = true;
        initialize();
    }

    private void initialize() {
    	TrackingHelper.getInstance().trackEvent(25, new Object[0]);
        MobileSecurityApplication service = MobileSecurityApplication.getInstance();
        UpgradeInformation info = new UpgradeInformation(service);
        // Device model and manufacturer must both be allowed, otherwise state -3 is published and
        // nothing else runs. A failed MAC filter check publishes -2 the same way.
        if (!(AndroidVersion.isUsableDeviceModel(getString(R.string.USABLE_DEVICE_MODELS)) 
                && AndroidVersion.isAllowedManufacturer(getString(R.string.ALLOWED_MANUFACTURERS)))) {
            setInitState(-3);
            return;

        }
        else if (!AndroidVersion.isMacFilterAllowed(this, getString(R.string.MAC_FILTER_RULES))) {
            // Go to Application Disabled scenario
            setInitState(-2);
            return;
        }

        // Four upgrade handlers run before the state is published and four after it, so observers
        // are notified before the later upgrades finish.
        UpgradeInformationHandler.GUARDIAN.apply(service, info);
        UpgradeInformationHandler.APPLICATION_CONTROL.apply(service, info);
        UpgradeInformationHandler.SAFE_BROWSER.apply(service, info);
        UpgradeInformationHandler.FEATURE_INIT.apply(service, info);

        service.getResources();
        // Disable the ApplicationInfoProvider if previous version exists
        if (getString(R.string.PREVIOUS_VERSION_PKG_NAME).length() > 0) {
            ComponentName componentName = new ComponentName(instance, ApplicationInfoProvider.class);
            PackageManager pm = service.getPackageManager();
            int currentSetting = pm.getComponentEnabledSetting(componentName);
            // The setting is changed only when it is not already disabled; DONT_KILL_APP keeps
            // this process running while the component state changes.
            if (currentSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }

        // beginInit sets initState to 1 or -101, and setInitState then pushes that value to every
        // observer registered so far.
        beginInit();
        setInitState(initState);
        
        UpgradeInformationHandler.BROWSER_HISTORY.apply(service, info);
        UpgradeInformationHandler.SETTINGS.apply(service, info);
        UpgradeInformationHandler.SAFE2_TO_SAFE3.apply(service, info);

    	UpgradeInformationHandler.ACCESSIBILITY_FOR_PC.apply(service, info);
    	service.getResources();
    }

    /**
     * Adds an observer. Notifies it right away if {@link #isInitStarted()}.
     * 
     * @param observer An observer
     */
    
	public final synchronized void addInitObserver(
            IApplicationInitObserver observer) {

    	// An observer added after initialization has started gets the current state at once, so it
    	// does not matter whether it registers before or after initState is set.
    	observers.add(observer);

        if (initState != 0) {
            //notify right away!
            if (initState <= -100) { 
                initState = 1;
                if (hasConflictingApp()) {
                    initState = -101;
                } else {
                    getResources();
                    getResources();
                }
            }
            observer.onInitStateChanged(initState, conflictingApp);
        }
    }

    /**
     * Removes observer from the listeners.
     * 
     * @param observer An observer
     */
    public final synchronized void removeInitObserver(IApplicationInitObserver observer) {
        observers.remove(observer);
    }

    /**
     * Iterates over a copy so that an observer may add or remove observers from its callback
     * without disturbing the loop.
     */
    private synchronized void setInitState(int newState) {
        this.initState = newState;
        
        //notify observers
        for (IApplicationInitObserver o : new LinkedList<IApplicationInitObserver>(observers)) {
            o.onInitStateChanged(this.initState, conflictingApp);
        }
    }

    /**
     * @return true If the initialization has started
     */
    public final synchronized boolean isInitStarted() {
        return initState != 0;
    }

 // Return if app should be disabled due to conflicting apps.
    public final boolean hasConflictingApp() {
        // Only an Undefined service state leads to a package scan; any other state counts as no
        // conflict.
        ServiceState state = UpdateStatusMonitor.getInstance().updateInfo.getServiceState();
        if (state != ServiceState.Undefined) {
            return false;
        }

        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packagesInfo = pm.getInstalledApplications(0);
        String thisPackage = getPackageName();
        // The first installed package that matches one of the listed names or prefixes, other than
        // this app itself, is recorded together with its label and ends the scan.
        for (ApplicationInfo pkg: packagesInfo) {
            if (pkg.packageName.equals("com.telteno.browser") || pkg.packageName.startsWith("com.telteno.ms.")
                    || pkg.packageName.equals("com.telteno.tablet.security")) {
                if (!pkg.packageName.equals(thisPackage)) {
                    conflictingApp = new CharSequence[2];
                    conflictingApp[0] = pkg.packageName;
                    conflictingApp[1] = pkg.loadLabel(pm);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts the initialization and checks for conflicting applications.
     */
    public final void beginInit() {
        // Writes initState without notifying anyone; initialize publishes the result afterwards
        // through setInitState.
        initState = 1;
        if (hasConflictingApp()) {
            initState = -101;
        } else {
        	getResources();
        	getResources();
        }
    }

    // Current initialization state; 0 until the initialization has started
    private volatile int initState = 0;
    /**
     * Guarded by this object's monitor through the synchronized add, remove and notify methods.
     */
    private LinkedList<IApplicationInitObserver> observers = new LinkedList<IApplicationInitObserver>();

    static public DataEncryptor getDataEncryptor() {
        return ProductManager.getInstance().getEncryptor();
    }

    /**
     * True once initialize has started on either path; it does not mean that initialization has
     * finished.
     */
    public static boolean isInitialized() {
        return initialized;
    }    
    
    
}
