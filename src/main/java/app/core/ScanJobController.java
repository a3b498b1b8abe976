/*
 * Manages the connection to the anti-virus scan service and keeps its scan features in line with
 * application settings. startScanService starts and binds the service and moves scanState from 0
 * to 1. Message 1 on the main-looper handler checks the license, records the version, registers
 * the event handler, starts a scan, pushes the feature flags and sets state 2; message 6 then
 * tells the owner the scanner is ready. A failure goes through message 5, which unbinds and sends
 * message 7 so the owner hears of the release. The synchronized methods and handleMessage share
 * this object's monitor, so they never interleave.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.telteno.antivirus.InfectedFile;
import com.telteno.core.WifiConnectivityChangeReceiver;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettingsNotifier;
import com.telteno.ms.ui.ScanEventHandler;

import java.util.ArrayList;
import java.util.List;

public final class ScanJobController implements Handler.Callback, ApplicationSettingsNotifier.OnSettingsChangedListener {
    /**
     * Bound to the main looper with this object as callback, so every message posted here is
     * handled on the main thread by handleMessage.
     */
    final Handler handler;
    private final FeatureSettings owner;
    private final ApplicationSettings settings;
    private MobileSecurityApplication application = null;

    private final ScanEventHandler scanEventHandler;
    /**
     * Volatile so other threads see the latest reference. Each public method that calls into the
     * service checks for null first and returns a default result instead.
     */
    volatile ScanService scanService = null;
    // 0 = unbound, 1 = binding, 2 = ready
    volatile int scanState = 0;
    /**
     * Stays empty until message 1 reads the service's VersionInfo.
     */
    private String version = "";

    /**
     * Created once and reused, so unbindService in stopScanService receives the same connection
     * object that bindService received.
     */
    private final ScanServiceConnection serviceConnection = new ScanServiceConnection(this);

    /**
     * Static helper that drops the state to 0 without unbinding or clearing scanService, and
     * returns the new value, 0.
     */
    static int resetScanState(ScanJobController controller) {
        controller.scanState = 0;
        return 0;
    }

    /**
     * Registers for settings changes and computes the ScanFeature flags before any service exists.
     * The flags reach the service only later, when enableScanFeatures runs.
     */
    public ScanJobController(FeatureSettings owner, MobileSecurityApplication application) {
        this.owner = owner;
        this.application = application;
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.settings = ApplicationSettings.getInstance();
        ApplicationSettingsNotifier.getInstance().addListener(this);
        this.scanEventHandler = new ScanEventHandler();

        // Every feature below requires the anti-virus module; boot and scheduled scans also
        // require their own settings.
        boolean antivirusModuleEnabled = FeatureType.ANTI_VIRUS.isEnabled(this.application);

        ScanFeature.BOOT_SCAN.setEnabled(antivirusModuleEnabled && this.settings.getBoolean(ApplicationSettings.Key.IS_BOOT_SCAN_ENABLED));
        ScanFeature.SD_CARD_SCAN.setEnabled(antivirusModuleEnabled);
        ScanFeature.ON_INSTALL_SCAN.setEnabled(antivirusModuleEnabled);
        ScanFeature.DOWNLOAD_SCAN.setEnabled(antivirusModuleEnabled);
        ScanFeature.SCHEDULED_SCAN.setEnabled(antivirusModuleEnabled && this.settings.isScheduledScan());

        // AV_DATA_USAGE equal to 1 switches ALLOW_MOBILE_DATA off; any other value, for example 0,
        // leaves it on while the module is enabled.
        boolean isDataUsageEnabled = this.settings.getInteger(ApplicationSettings.Key.AV_DATA_USAGE).intValue() == 1;

        ScanFeature.ALLOW_MOBILE_DATA.setEnabled(antivirusModuleEnabled && !isDataUsageEnabled);

        // A scheduled scan that is enabled and still marked pending is retried at construction
        // through a short check.
        if (ScanFeature.SCHEDULED_SCAN.enabled
                && ApplicationSettings.getInstance().getBoolean(ApplicationSettings.Key.SCHEDULED_SCAN_PENDING)) {
            ReceiverLogger.scheduleShortCheck();
        }
    }

    /**
     * From state 0 the service is started with notification extras and then bound. From state 2
     * the owner is only told again, through message 6, that the scanner is ready. State 1 does
     * nothing.
     */
    public synchronized void startScanService() {
        if (this.scanState == 0) {

            Intent intent = new Intent(this.application, BackgroundService.class);
            intent.putExtra("extra_data_starttype", 1);
            intent.putExtra("extra_notification_icon_id", R.drawable.icon_notification_generic);
            intent.putExtra("extra_notification_text_id", R.string.ultralight_notification_scanning);
            this.application.startService(intent);

            // Removing the start-type extra after startService means the bind intent carries only
            // the two notification extras.
            intent.removeExtra("extra_data_starttype");
            this.application.bindService(intent, this.serviceConnection, 1);
            // Marks the bind as in progress, so further start calls neither start nor bind again.
            this.scanState = 1;

        } else if (this.scanState == 2) {
            this.handler.sendEmptyMessage(6);
        }
    }

    /**
     * Unbind from scan service.
     */
    private synchronized void stopScanService() {
        // Does nothing when already unbound. Otherwise it detaches the event handler, unbinds and
        // returns to state 0. A RemoteException from unregisterListener is ignored, so the unbind
        // still happens.
        if (this.scanState != 0) {
            try {
                this.scanService.unregisterListener(this.scanEventHandler);
            } catch (RemoteException localRemoteException) {

            }

            this.application.unbindService(this.serviceConnection);
            this.scanState = 0;
            this.scanService = null;
        }
    }


    /**
     * Asks the service to stop scanning. With no service, or on a remote failure, nothing happens
     * and no error reaches the caller.
     */
    public synchronized void stopScan() {
        if (this.scanService != null) {
            try {
                this.scanService.stopScan();
            } catch (RemoteException localRemoteException) {

            }
        }
    }

    /**
     * Check does scan service "queryScanStatus". If there is active scan e.g.  on-installation scan false will be
     * returned.
     */
    public synchronized boolean checkScanFinished() {
        // Starts a scan with an intent from createIntent, using the same arguments as message 1,
        // then treats a status of 0 as finished. Without a service, or on a RemoteException, it
        // reports true.
        if (this.scanService != null) {
            try {
                Intent pendingIntent = NotificationResources.createIntent(this.application, -24);
                this.scanService.startScan(pendingIntent);
                return this.scanService.queryScanStatus(false) == 0L;
            } catch (RemoteException localRemoteException) {

            }
        }
        return true;
    }

    /**
     * @return false if scan service checkLicense failed, otherwise true.
     */
    public synchronized boolean verifyLicense(String anwPackageName) {
        // Only a non-zero checkLicense result gives false; no service or a remote failure counts
        // as a valid license.
        if (this.scanService != null) {
            try {
                return (this.scanService.checkLicense(anwPackageName, false)
                        == 0L);
            } catch (RemoteException localRemoteException) {

            }
        }
        return true;
    }

    /**
     * Counts quarantined detections and posts the collected entries to the handler, with paths as
     * message 8 and package names as message 9. A quarantined entry contributes its name when
     * anti-theft or parental control is enabled, and its path otherwise. A non-quarantined entry
     * always contributes its path. Example: three detections, two quarantined, forwarding on: the
     * method returns 2, posts the two names as message 9 and posts one path as message 8.
     */
    public synchronized int reportInfectedFiles(List<InfectedFile> detections) {
        // No service, a null list or an empty list returns 0 and posts nothing.
        if ((this.scanService == null) || (detections == null) || (detections.size() == 0)) {
            return 0;
        }

        boolean needForwardEvents = (FeatureType.ANTI_THEFT.isEnabled(this.application))
                || FeatureType.PARENTAL_CONTROL.isEnabled(this.application);
        // ArrayList is required, because the handlers for messages 8 and 9 cast msg.obj to
        // ArrayList.
        List<String> causeHash = new ArrayList();
        List<String> causePackageName = new ArrayList();

        int detectionsCount = 0;

        for (InfectedFile f : detections) {
            if (f.quarantined) {
                detectionsCount++;

                if (needForwardEvents) {
                    causePackageName.add(f.name);
                } else {
                    causeHash.add(f.path);
                }
            } else {
                causeHash.add(f.path);
            }
        }

        // Empty lists are not posted, so the handlers for messages 8 and 9 never receive an empty
        // list from here.
        if (causeHash.size() > 0) {
            this.handler.sendMessage(this.handler.obtainMessage(8, causeHash));
        }

        if (causePackageName.size() > 0) {
            this.handler.sendMessage(this.handler.obtainMessage(9, causePackageName));
        }

        return detectionsCount;
    }

    /**
     * Receive infection information from Anti-virus.
     *
     * @return true if callback was registered or unregistered, otherwise false.
     */
    public synchronized boolean registerInfectionCallback(RemovalListener.Callback callback, boolean register) {
        // Registering returns the service's own answer. Unregistering sets success before the
        // remote call, so a RemoteException there still returns true. Without a service the result
        // is false.
        boolean success = false;
        if (this.scanService != null) {
            try {
                if (register) {
                    success = this.scanService.registerInfectionCallback(callback);
                } else {
                    success = true;
                    this.scanService.unregisterInfectionCallback(callback);
                }
            } catch (RemoteException localRemoteException) {

            }
        }
        return success;
    }

    /**
     * Optionally writes the install and storage-mounted scan settings. It then recomputes the
     * feature flags and pushes them to the service at once on the calling thread, rather than
     * through the handler.
     */
    public synchronized void applySettings(boolean enableScan, boolean updateSettings) {
        if (updateSettings) {
            // The listener is removed during the two writes so that they do not reach
            // onSettingChanged, which could otherwise post message 2 for this same change.
            ApplicationSettingsNotifier.getInstance().removeListener(this);
            this.settings.setVirusScanUponInstallation(enableScan);
            this.settings.setVirusScanUponStorageMounted(enableScan);
            ApplicationSettingsNotifier.getInstance().addListener(this);
        }

        // Unlike onSettingChanged, the SD card, install and download flags here follow only the
        // module state, not their individual settings.
        boolean isProductAndModuleEnabled = FeatureType.ANTI_VIRUS.isEnabled(this.application);

        ScanFeature.BOOT_SCAN.setEnabled(isProductAndModuleEnabled && this.settings
                .getBoolean(ApplicationSettings.Key.IS_BOOT_SCAN_ENABLED));
        ScanFeature.SD_CARD_SCAN.setEnabled(isProductAndModuleEnabled);
        ScanFeature.ON_INSTALL_SCAN.setEnabled(isProductAndModuleEnabled);
        ScanFeature.DOWNLOAD_SCAN.setEnabled(isProductAndModuleEnabled);
        ScanFeature.SCHEDULED_SCAN.setEnabled(isProductAndModuleEnabled && this.settings.isScheduledScan());

        int dataUsage = this.settings.getInteger(ApplicationSettings.Key.AV_DATA_USAGE).intValue();

        boolean isDataUsageEnabled = dataUsage == 1;
        ScanFeature.ALLOW_MOBILE_DATA.setEnabled(isProductAndModuleEnabled && !isDataUsageEnabled);

        this.enableScanFeatures();
    }

    /**
     * When the scan type has changed, clears the pending flag, disables the Wi-Fi connectivity
     * receiver component, and schedules a short check if scheduled scans are still on. Passing
     * false does nothing.
     */
    public synchronized void updateScheduledScan(boolean scanTypeUpdated) {
        if (scanTypeUpdated) {
            Context context = this.application;
            ApplicationSettings.getInstance().setBoolean(ApplicationSettings.Key.SCHEDULED_SCAN_PENDING, false);
            ComponentName componentName = new ComponentName(context, WifiConnectivityChangeReceiver.class);
            PackageManager packageMgr = context.getPackageManager();
            // The component state is written only when it is not already disabled. DONT_KILL_APP
            // keeps the app process running across the change.
            if (packageMgr.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                packageMgr.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }

            if (ApplicationSettings.getInstance().isScheduledScan()) {
                ReceiverLogger.scheduleShortCheck();
            }
        }
    }

    /** Told of Wi-Fi connection changes while a scheduled scan waits for one; on connect it is tried again. */
    public synchronized void setConnected(boolean connected) {
        // Disconnects, and connections while no scheduled scan is pending, do nothing.
        if (connected && ApplicationSettings.getInstance().getBoolean(ApplicationSettings.Key.SCHEDULED_SCAN_PENDING)) {
            ReceiverLogger.scheduleShortCheck();
        }
    }

    public synchronized String getVersion() {
        return this.version;
    }

    public synchronized ScanService getScanService() {
        return this.scanService;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Holds the same monitor as the synchronized methods, so no public call can change
        // scanService or scanState while a message is being handled.
        synchronized (this) {
            switch (msg.what) {
                // check the license and start the scan service
                case 1: {
                    try {
                        boolean isInvalidLicense = true;
                        // The license check needs exactly two keys from the resource array. A
                        // missing array or any other length leaves the license invalid and leads
                        // to message 5.
                        String[] serviceKeys = this.application.getResources().getStringArray(R.array.ULTRALIGHT_API_KEY);
                        if ((serviceKeys != null) && (serviceKeys.length == 2)) {
                            isInvalidLicense = !this.scanService.checkLicense(serviceKeys[0], serviceKeys[1]);
                        }
                        if (isInvalidLicense) {
                            this.handler.sendEmptyMessage(5);
                            break;
                        }

                        VersionInfo versionInfo = this.scanService.getVersionInfo();
                        this.version = versionInfo.versionName;
                        // State 2 is set before the scan starts, so a startScanService call from
                        // now on only sends message 6 again.
                        this.scanState = 2;
                        this.scanService.registerListener(this.scanEventHandler);

                        Intent pendingIntent = NotificationResources.createIntent(this.application, -24);
                        this.scanService.startScan(pendingIntent);
                        this.enableScanFeatures();

                        this.handler.sendEmptyMessage(6);

                    } catch (RemoteException localRemoteException) {
                        new StringBuilder("getVersion ").append(localRemoteException);
                        // A remote failure at any step is handled like an invalid license, through
                        // message 5.
                        this.handler.sendEmptyMessage(5);
                    }
                    break;
                }
                // service started
                case 6: {
                    // Owner may be null, in which case the ready and released notices are dropped.
                    if (this.owner != null) {
                        this.owner.onScannerReady(this);
                    }
                    break;
                }
                // service stopped
                case 7: {
                    if (this.owner != null) {
                        this.owner.onScannerReleased();
                    }
                    break;
                }
                // starting the service failed
                case 5: {
                    // Unbinds first and only then sends message 7, so the owner is told of the
                    // release after the state is already 0.
                    this.stopScanService();
                    this.handler.sendEmptyMessage(7);
                    break;
                }
                // report infected files
                case 8: {
                    try {
                        // This is the path list posted by reportInfectedFiles; if the remote call
                        // fails, the report is dropped.
                        ArrayList<String> causeHash = (ArrayList<String>) msg.obj;
                        this.scanService.reportInfected(causeHash);

                    } catch (RemoteException localRemoteException) {
                    }
                    break;
                }
                // report infected packages
                case 9: {
                    // Package names go to the InfectionMonitor of the FeatureSettings singleton,
                    // not to the scan service. When there is no monitor, they are dropped.
                    InfectionMonitor monitor = FeatureSettings.getInstance().notifier;
                    if (monitor != null) {
                        ArrayList<String> causePackages = (ArrayList<String>) msg.obj;

                        synchronized (InfectionMonitor.pendingScansLock) {
                            if (monitor.pendingScans == null) {
                                monitor.pendingScans = new ArrayList();
                            }

                            // The list is replaced, not appended to, so the latest report wins
                            // over one the monitor has not yet processed.
                            monitor.pendingScans.clear();
                            monitor.pendingScans.addAll(causePackages);
                        }


                        // Removing queued messages 9 before sending collapses repeated reports
                        // into one pending message on the monitor's handler.
                        monitor.handler.removeMessages(9);
                        monitor.handler.sendEmptyMessage(9);
                    }
                    break;
                }
                // enable scan features
                case 2: {
                    this.enableScanFeatures();
                    break;
                }
                // update scheduled scan
                case 3: {
                    // This re-reads the scheduled-scan setting without checking the module;
                    // onSettingChanged sends message 3 only while anti-virus is enabled.
                    ScanFeature.SCHEDULED_SCAN.setEnabled(this.settings.isScheduledScan());
                    ScanFeature.SCHEDULED_SCAN.scheduleScan();

                    Context context = this.application;
                    // Applies the same pending-flag and receiver reset as updateScheduledScan, but
                    // does not schedule a short check.
                    ApplicationSettings.getInstance().setBoolean(ApplicationSettings.Key.SCHEDULED_SCAN_PENDING, false);
                    ComponentName componentName = new ComponentName(context, WifiConnectivityChangeReceiver.class);
                    PackageManager packageMgr = context.getPackageManager();
                    if (packageMgr.getComponentEnabledSetting(componentName) !=
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        packageMgr.setComponentEnabledSetting(componentName,
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                    break;
                }
                default:
                    return false;
            }
        }
        return true;
    }

    /**
     * Configure anti-virus service.
     */
    private void enableScanFeatures() {
        // The callers, applySettings and messages 1 and 2, all hold the monitor. With no service
        // nothing is applied and the flags wait for the next call. A RemoteException stops the
        // remaining steps, including scheduleScan.
        if (this.scanService != null) {
            try {
                ScanFeature.BOOT_SCAN.applyTo(this.scanService);
                ScanFeature.SD_CARD_SCAN.applyTo(this.scanService);
                ScanFeature.ON_INSTALL_SCAN.applyTo(this.scanService);
                ScanFeature.DOWNLOAD_SCAN.applyTo(this.scanService);
                ScanFeature.ALLOW_MOBILE_DATA.applyTo(this.scanService);
                ScanFeature.SCHEDULED_SCAN.scheduleScan();

            } catch (RemoteException localRemoteException) {
                new StringBuilder("Could not enable AV feature: ").append(localRemoteException);
            }
        }
    }

    @Override
    public void onSettingChanged(ApplicationSettings.Key setting) {
        // Not synchronized, and runs on whichever thread delivers the notification. Changes are
        // ignored while anti-virus is not enabled for the app. Only flags are updated here, and
        // service calls are left to the handler.
        if (FeatureType.Checker.getInstance().isEnabledFor(this.application, FeatureType.ANTI_VIRUS)) {
            if ((setting == ApplicationSettings.Key.VIRUS_SCAN_UPON_INSTALLATION) || (setting == ApplicationSettings.Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED ||
                    (setting == ApplicationSettings.Key.IS_BOOT_SCAN_ENABLED) || (setting == ApplicationSettings.Key.AV_DATA_USAGE))) {
                // Here each feature follows its own setting; the install setting covers both
                // install and download scans.
                ScanFeature.BOOT_SCAN.setEnabled(this.settings.getBoolean(ApplicationSettings.Key.IS_BOOT_SCAN_ENABLED));
                ScanFeature.SD_CARD_SCAN.setEnabled(this.settings.isVirusScanUponStorageMounted());
                ScanFeature.ON_INSTALL_SCAN.setEnabled(this.settings.isVirusScanUponInstallation());
                ScanFeature.DOWNLOAD_SCAN.setEnabled(this.settings.isVirusScanUponInstallation());

                int dataUsage = this.settings.getInteger(ApplicationSettings.Key.AV_DATA_USAGE).intValue();

                // AV_DATA_USAGE equal to 1 turns mobile-data scanning off; any other value turns
                // it on.
                boolean scanOverMobile = dataUsage != 1;
                ScanFeature.ALLOW_MOBILE_DATA.setEnabled(scanOverMobile);
                // The flags are pushed to the service by message 2, on the main thread under the
                // monitor.
                this.handler.sendEmptyMessage(2);
            } else if ((setting == ApplicationSettings.Key.SCAN_FREQUENCY) || (setting == ApplicationSettings.Key.SCAN_DAY) ||
                    (setting == ApplicationSettings.Key.SCAN_TIME) || (setting == ApplicationSettings.Key.SCHEDULED_SCAN)) {
                // Schedule-related keys only trigger a reschedule; all other keys are ignored.
                this.handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Pair of callbacks with the same signatures as the owner calls made when messages 6 and 7 are
     * handled.
     */
    public static abstract interface ScanListener {
        public abstract void onScannerReady(ScanJobController controller);

        public abstract void onScannerReleased();
    }
}
