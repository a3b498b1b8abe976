/*
 * Runs one update pass as a started service. startUpdate sends an intent with the service type,
 * and onStartCommand accepts it only when no other start is active, no install is in progress, the
 * type is nonzero and the updater client can be acquired. Progress is a state machine in step,
 * driven by advanceStep and by codes the updater client sends to the listener methods, all of
 * which go through handleEvent. Each ending path calls stopService, which releases the client and
 * clears the start id so a later start is accepted.
 */
package app.core;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.telteno.core.NetworkStateChangeReceiver;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.engine.OnSimStateChangedReceiver;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.updater.UpdaterManagerClient;

public class UpdateService extends Service implements EventListener {
    public static synchronized void startUpdate(int serviceType) {
        Context context = MobileSecurityApplication.getInstance();
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("com.telteno.updater.UpdaterService.SERVICE_TYPE", serviceType);
        context.startService(intent);
    }

    NotificationHelper notifier = null;
    private int serviceType = 0;
    /**
     * State of the pass: 100 means idle and 101 to 108 are the stages handled in advanceStep; any
     * other value makes advanceStep throw.
     */
    private int step = 100;
    /**
     * Start id of the pass in progress, or 0 when none; guarded by startIdLock because
     * onStartCommand and stopService both read and write it.
     */
    private Integer startId = 0;
    private final Object startIdLock = new Object();

    /**
     * Ends the pass, clears the scheduled update time and schedules the next check after the
     * manager's usual delay; it returns true so it can stand as a step result.
     */
    private boolean abortUpdate() {
        step = 100;
        ApplicationSettings.getInstance().setScheduledUpdateTime(0L);
        AppUpdateManager auMgr = AppUpdateManager.getInstance();
        auMgr.scheduleCheck(auMgr.getNextDelay());
        stopService();
        return true;
    }

    /**
     * Each stage sets the next step before doing its work, so an event arriving during that work
     * continues from the new step. Stages needing no event recurse at once (101 with no listening
     * screen, 108 into 107). Example without a screen and with getAllowedNetwork not 1: 101
     * recurses to 102, which posts an event; the reply runs 103, then the SIM check sets 108,
     * which sets 107, and 107 aborts and tracks success. A false result aborts the pass and tracks
     * failure.
     */
    private boolean advanceStep() {
        boolean rv = true;

        switch (step) {
            case 101:
                step = 102;
                // The start is posted only when a screen listens to the run; otherwise the run moves
                // straight on to step 102 in the same call.
                if (created) {
                    UpdaterManagerClient.getInstance().postStarted();
                }
                else {
                    rv = advanceStep();
                }
                break;

            case 102:
                step = 103;
                UpdaterManagerClient.getInstance().postEvent(null, false);
                break;

            case 103:
                int network = NetworkState.getAllowedNetwork(UpdateService.this,
                        104);
                // A return of 1 fetches resources, moves to 105 and posts stopped; the next event
                // then runs 105.
                if (network != 1) {
                    rv = checkSimState();
                }
                else {
                    getResources();
                    step = 105;
                    UpdaterManagerClient.getInstance().postStopped();
                }
                break;

            case 105:
                rv = checkDownload();
                break;

            case 106:
                rv = checkSimState();
                break;

            case 107:
                rv = abortUpdate();
                TrackingHelper.getInstance().trackEvent(6,
                        "automatic", true);
                break;

            // Step becomes 107 before recursing so the nested call ends the pass through
            // abortUpdate; notification -16 shows only when the pending SMS registration action
            // was 1.
            case 108:
                step = 107;
                reportSize();
                if (notifyOnly) {
                    notifier.showNotification(-16);
                }
                rv = advanceStep();
                break;

            default:
                throw new IllegalArgumentException("unhandled step: " + step);
        }

        if (!rv) {
            abortUpdate();
            TrackingHelper.getInstance().trackEvent(6,
                    "automatic", false);
        }

        return rv;
    }

    private String fileName = null;
    private int fileSize = 0;
    private boolean needsRestart = false;
    /**
     * Set at start when the updater client has more than one listener; it chooses between posting
     * to that listener and showing notifications.
     */
    private boolean created = false;

    @Override
    public void onCreate() {
        super.onCreate();

        AppState.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean notifyOnly = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null; // this service does not offer to be bound
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int newStartId) {
        super.onStartCommand(intent, flags, newStartId);

        FeatureSettings.getInstance();

        // another update service instance is already being
        // taken care of -> abort
        synchronized (startIdLock) {
            // A second start while one is active still replaces startId, so stopService later
            // stops by the newest id; this start only reschedules a check.
            if (startId != 0) {
                startId = newStartId;
                AppUpdateManager auMgr = AppUpdateManager.getInstance();
                auMgr.scheduleCheck(auMgr.getNextDelay());
                return START_NOT_STICKY;
            }
            startId = newStartId;
        }

        if (PackageInstallHelper.isInstallInProgress()) {
            // 30 * 60 * 1000 ms is 30 minutes before the next check.
            AppUpdateManager.getInstance().scheduleCheck(30 * 60 * 1000);
            stopService();
            return START_NOT_STICKY;
        }

        // The type is 1 when the intent is null, but an intent without the extra yields 0 and
        // stops the service.
        serviceType = 1;
        if (intent != null) {
            serviceType = intent.getIntExtra(
                    "com.telteno.updater.UpdaterService.SERVICE_TYPE",
                    0);
        }

        // if service type indicates that we should not update -> abort
        if (serviceType == 0) {
            stopService();
            return START_NOT_STICKY;
        }

        // clear any pending update flag
        ApplicationSettings settings = ApplicationSettings.getInstance();
        settings.setPendingUpdate(0);

        // try to acquire updater client access
        boolean started = false;
        // Only one holder can acquire the updater client; when that fails, the check is retried in
        // 30 minutes.
        if (UpdaterManagerClient.getInstance().tryAcquire((Object) UpdateService.this)) {
            started = true;

            // register this instance with updater client
            // -> will receive event callbacks
            UpdaterManagerClient.getInstance().addListener(
                    UpdateService.this);
            // True when a screen listens to this run too; a run nobody watches notifies instead.
            created = UpdaterManagerClient.getInstance().getListenerCount() > 1;
        }

        // if updater client is not currently available -> stop service
        if (!started) {
            AppUpdateManager.getInstance().scheduleCheck(30 * 60 * 1000);
            stopService();
            return START_NOT_STICKY;
        }

        // Per-pass fields are reset here because one service instance may run several passes.
        step = 101;
        fileName = null;
        fileSize = 0;
        needsRestart = false;
        notifyOnly = false;

        notifier = new NotificationHelper(MobileSecurityApplication.getInstance());

        ApplicationSettings.getInstance().setPendingUpdate(0);

        boolean handled = false;
        // The pass starts at once only when getAllowedNetwork returns 1 and the monitor's service
        // state is defined.
        if ((NetworkState.getAllowedNetwork(UpdateService.this, 105) == 1) &&
            (UpdateStatusMonitor.getInstance().getServiceState() != ServiceState.Undefined)) {
            advanceStep();
            handled = true;
        }

        if (!handled) {
            // Otherwise the type is saved as a pending update, the network change receiver is
            // enabled, and a check runs in one minute.
            settings.setPendingUpdate(serviceType);

            // enable the receiver
            Context context = MobileSecurityApplication.getInstance();
            ComponentName receiver = new ComponentName(context,
                    NetworkStateChangeReceiver.class);
            PackageManager pm = context.getPackageManager();
            if (pm.getComponentEnabledSetting(receiver) !=
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }

            AppUpdateManager.getInstance().scheduleCheck(60 * 1000);
            stopService();

            return START_NOT_STICKY;
        }

        // START_REDELIVER_INTENT makes the system redeliver this intent if the process is killed
        // before the service stops for this start id.
        return START_REDELIVER_INTENT;
    }

    /**
     * Ends the pass without scheduling another check, unlike abortUpdate.
     */
    private boolean finishStep() {
        step = 100;
        stopService();
        return true;
    }

    /**
     * When a download of known name and size needs a restart and no screen is listening, it posts
     * a cancel and returns true, leaving step at 106 for the next event; otherwise it goes
     * straight on to the SIM check.
     */
    private boolean checkDownload() {
        step = 106;

        if ((fileSize > 0) && (fileName != null) && (fileName.length() > 0)) {
            if (!created && needsRestart) {
                UpdaterManagerClient.getInstance().postCancelled();
                return true;
            }
        }

        return advanceStep();
    }

    /**
     * Reads the pending SMS registration action only when the SIM is loaded: 1 marks the pass for
     * notification -16, 2 starts registration through MsisdnRegistrationHelper; either way step
     * 108 runs next.
     */
    private boolean checkSimState() {
        step = 108;

        if (OnSimStateChangedReceiver.isSimLoaded(UpdateService.this)) {
            switch (ApplicationSettings.getInstance()
                    .getPendingSmsRegistrationAction()) {
                case 1:
                    notifyOnly = true;
                    break;
                case 2:
                    MsisdnRegistrationHelper.startRegistration( UpdateService.this );
                    break;
            }
        }

        return advanceStep();
    }

    /**
     * Maps each updater code to an outcome: 1 and -11 advance, -2 and -4 retry in 15 minutes, the
     * listed codes abort with the usual delay, -3, -20, -22 and -23 also start browser
     * enforcement, -29 clears stored update information, and any other code, 0 included, ends the
     * pass without rescheduling.
     */
    private void handleEvent(int command) {
        switch (command) {
            case -11:
            case 1:
                advanceStep();
                break;

            case -4:
            case -2:
                step = 100;
                AppUpdateManager.getInstance().scheduleCheck(15 * 60 * 1000);
                stopService();
                break;

            case -28:
            case -27:
            case -26:
            case -25:
            case -24:
            case -21:
            case -18:
            case -17:
            case -16:
            case -15:
            case -14:
            case -13:
            case -12:
            case -10:
            case -9:
            case -8:
            case -7:
            case -6:
            case -5:
            case -1:
                abortUpdate();
                break;

            case -23:
            case -20:
            case -3:
                FeatureSettings.getInstance().startSecureBrowserEnforcement(MobileSecurityApplication.getInstance());
                abortUpdate();
                break;

            case -22:
                FeatureSettings.getInstance().startSecureBrowserEnforcement(MobileSecurityApplication.getInstance());

                // notify after a delay of about 10 sec
                new Thread(new DelayedActionTask(this)).start();

                finishStep();
                break;

            case -29: {
                Context applicationContext = getApplicationContext();
                FsmsUpdateInformation information = FsmsUpdateInformation.getInstance(applicationContext);
                information.clearInfoXml();
                information.clearPromotionMessaging();
                notifier.showNotification(-22);
                UpdateCleaner.clean(applicationContext);
                finishStep();
                break;
            }

            default:
                finishStep();
                break;
        }
    }

    /**
     * Listener removal and client release come first; then the service is stopped by the saved
     * start id, which stops it only if no later start id has arrived, and the id is cleared for
     * the next start.
     */
    private void stopService() {
        int startIdValue;
        UpdaterManagerClient.getInstance().removeListener(
                UpdateService.this);
        UpdaterManagerClient.getInstance().release((Object) UpdateService.this);

        synchronized (startIdLock) {
            startIdValue = startId;
            stopSelfResult(startIdValue);
            startId = 0;
        }
    }


    /**
     * Shows notification -3 with the file name and the size in KB by integer division (5000 bytes
     * gives 4) only when both are known and no screen is listening.
     */
    private void reportSize() {
        FsmsUpdateInformation.getInstance(this).getCustomerId();

        PackageInstallHelper.clearStaleUpdate(this);

        if ((fileSize > 0) && (fileName != null && fileName.length() > 0)) {
            if (!created) {
                notifier.showNotification(-3, new Object[]{
                        fileName, fileSize /1024
                });
            }
        }
    }

    @Override
    public final void onStateChanged(int newState) {
        handleEvent(newState);
    }

    @Override
    public final void onEvent(int eventType, UpdateInfo info) {
        // Only event type 1 carries file details; they are stored before handleEvent so that the
        // checks at 105 and 108 can use them.
        if (eventType == 1) {
            fileName = info.fileName;
            fileSize = info.fileSize;
            needsRestart = info.needsRestart;
        }

        handleEvent(eventType);
    }

    @Override
    public final void onProgress(int progress) {
        handleEvent(progress);
    }

    @Override
    public final void onError(int error) {
        handleEvent(error);
    }

    @Override
    public final void onMessage(AppDialogEvent event) {
    }
}
