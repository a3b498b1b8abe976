package app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.telteno.ms.ui.ScanEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan service. It runs the scan jobs (FileScanTask) and removals (RemovalHandler), starts
 * the scans that system events call for (extra_data_starttype, see SystemEventListener), and hands
 * out the ScanService binder to the app.
 */
public class BackgroundService extends Service {
    private static final int SCANNING_NOTIFICATION_ID = -26;
    private static final long IDLE_SCAN_INTERVAL = 24L * 60L * 60L * 1000L;

    private final RemoteCallbackList<ScanStatusCallback> statusCallbacks = new RemoteCallbackList<ScanStatusCallback>();
    private final RemoteCallbackList<RemovalListener> removalListeners = new RemoteCallbackList<RemovalListener>();
    private JobDatabase database;
    private FileScanTask scanner;
    private RemovalHandler removal;
    private volatile boolean licensed = false;
    private volatile boolean screenOff = false;
    private volatile boolean charging = false;
    private volatile long currentJobId = 0L;
    private volatile long idleJobId = 0L;
    private int notificationIcon = 0;
    private int notificationText = 0;
    private Intent notificationIntent;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onEvent(Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) ? -5 : -6, intent);
        }
    };

    /** Ends the scanning notification and the current job id when a job ends. */
    private final ScanStatusCallback.Stub jobWatcher = new ScanStatusCallback.Stub() {
        public void onStatus(int type, long id) {
            currentJobId = id;
        }

        public void onCountUpdate(int scanned, int state, long id) {
            if (id == currentJobId) {
                currentJobId = 0L;
            }
            if (id == idleJobId) {
                idleJobId = 0L;
            }
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(SCANNING_NOTIFICATION_ID);
            }
        }

        public void onFileDone(String path, int status, long id) {
        }

        public void onFileResult(String path, int code, long id) {
        }

        public void onFileStart(String path, long id) {
        }

        public void onInfection(com.telteno.ufo.Infection infection, long id) {
        }

        public void onScanError(int total, long id) {
        }
    };

    private final ScanService.Stub binder = new ScanService.Stub() {
        public void registerCallback(ScanStatusCallback callback) {
            if (callback != null) {
                statusCallbacks.register(callback);
            }
        }

        public void unregisterCallback(ScanStatusCallback callback) {
            if (callback != null) {
                statusCallbacks.unregister(callback);
            }
        }

        public long startScan(boolean stopOnError) {
            long id = scanner.addScanJob(5, null, stopOnError, false, true);
            if (id > 0L) {
                showScanningNotification();
            }
            return id;
        }

        public void startScan(Intent contentIntent) {
            notificationIntent = contentIntent;
        }

        public void stopScan() {
            scanner.stop();
        }

        public long queryScanStatus(boolean fullScanOnly) {
            return scanner.isBusy() ? currentJobId : 0L;
        }

        /** No scan key ships with the app and none is issued, so every key pair is refused. */
        public boolean checkLicense(String apiKey, String apiSecret) {
            licensed = false;
            return licensed;
        }

        public long checkLicense(String packageName, boolean unused) {
            if (!licensed || packageName == null) {
                return 1L;
            }
            try {
                getPackageManager().getPackageInfo(packageName, 0);
                return 0L;
            } catch (PackageManager.NameNotFoundException e) {
                return 1L;
            }
        }

        public VersionInfo getVersionInfo() {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                return new VersionInfo(info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                return new VersionInfo("");
            }
        }

        public void registerListener(ScanEventHandler listener) {
            registerCallback(listener);
        }

        public void unregisterListener(ScanEventHandler listener) {
            unregisterCallback(listener);
        }

        public boolean registerInfectionCallback(RemovalListener listener) {
            if (listener == null || !removalListeners.register(listener)) {
                return false;
            }
            removal.attachListener(listener);
            return true;
        }

        public void unregisterInfectionCallback(RemovalListener listener) {
            if (listener != null) {
                removalListeners.unregister(listener);
            }
        }

        public void reportInfected(List<String> paths) {
            if (paths != null && !paths.isEmpty()) {
                removal.scheduleBatchRemoval(false, new ArrayList<String>(paths));
            }
        }

        public void setFeatureEnabled(String feature, boolean enabled) {
            UltralightSettings settings = UltralightSettings.getInstance();
            if ("ON_INSTALL_SCAN".equals(feature)) {
                settings.setBoolean("ULSETT_a1", enabled);
            } else if ("SD_CARD_SCAN".equals(feature)) {
                settings.setBoolean("ULSETT_a2", enabled);
            } else if ("ALLOW_MOBILE_DATA".equals(feature)) {
                settings.setBoolean("ULSETT_a3", enabled);
            } else if ("BOOT_SCAN".equals(feature)) {
                settings.setBoolean("ULSETT_a11", enabled);
            }
            // DOWNLOAD_SCAN has no effect here: no event of the app reports finished downloads.
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerContext context = new HandlerContext(this);
        database = JobDatabase.getInstance(this);
        database.clearAll();
        statusCallbacks.register(jobWatcher);
        scanner = new FileScanTask(statusCallbacks, context, database);
        removal = new RemovalHandler(context, database, removalListeners);
        NetworkMonitor.getInstance().setEnabled(true);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        NetworkMonitor.getInstance().setEnabled(false);
        scanner.stop();
        statusCallbacks.kill();
        removalListeners.kill();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onEvent(intent.getIntExtra("extra_data_starttype", 0), intent);
        }
        return START_STICKY;
    }

    /** The jobs each start type calls for; scan types only run while their feature is on. */
    private void onEvent(int startType, Intent intent) {
        UltralightSettings settings = UltralightSettings.getInstance();
        switch (startType) {
        case 1:
            notificationIcon = intent.getIntExtra("extra_notification_icon_id", 0);
            notificationText = intent.getIntExtra("extra_notification_text_id", 0);
            break;
        case 2:
            String pkg = intent.getStringExtra("extra_data_pkgname");
            if (pkg != null && settings.getBoolean("ULSETT_a1")) {
                scanner.addScanJob(1, pkg, false, true, false);
            }
            break;
        case -3:
            removal.schedulePackageRemoval(intent.getStringExtra("extra_data_pkgname"), true, false);
            break;
        case 3:
            String mountPoint = intent.getStringExtra("extra_data_mountpoint");
            if (mountPoint != null && settings.getBoolean("ULSETT_a2")) {
                scanner.addScanJob(4, mountPoint, false, false, false);
            }
            break;
        case -5:
            screenOff = true;
            startIdleScan(settings);
            break;
        case -7:
            charging = true;
            startIdleScan(settings);
            break;
        case -6:
            screenOff = false;
            stopIdleScan();
            break;
        case -8:
            charging = false;
            stopIdleScan();
            break;
        case -9:
            NetworkMonitor.getInstance().register(this);
            break;
        case -10:
            if (settings.getBoolean("ULSETT_a11")) {
                scanner.addScanJob(7, null, false, true, false);
            }
            break;
        default:
            // -4 (storage removed): its files come back with the storage, nothing to do.
            break;
        }
    }

    /** The idle scan runs while the device charges with its screen off, once a day at most. */
    private void startIdleScan(UltralightSettings settings) {
        if (screenOff && charging && idleJobId == 0L && !scanner.isBusy()
                && System.currentTimeMillis() - settings.getLong("ULSETT_z17") > IDLE_SCAN_INTERVAL) {
            idleJobId = scanner.addScanJob(6, null, false, true, false);
        }
    }

    private void stopIdleScan() {
        if (idleJobId != 0L) {
            idleJobId = 0L;
            scanner.stop();
        }
    }

    private void showScanningNotification() {
        if (notificationIcon == 0 || notificationText == 0) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("scan", getString(notificationText), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "scan");
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(notificationIcon).setContentTitle(getString(notificationText)).setOngoing(true);
        if (notificationIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(SCANNING_NOTIFICATION_ID, builder.build());
    }
}
