/*
 * Tracks one antivirus scan run by the remote ScanService and maps its progress to the fragment
 * the main screen should show. Service callbacks only post messages to a Handler on the main
 * looper. handleMessage then updates the counters and the ScanningState. Once a scan is started or
 * attached, ScanStatusPoller runs on its own HandlerThread and sends MSG_POLL every 350 ms. Each
 * poll makes updateProgress decide whether ScanProgressHandler must redraw. After a restart,
 * restoreLastScan reads the newest running job from the jobs content provider and reattaches
 * through MSG_ATTACH_SCAN. Stopping the poller unregisters the callback and ends with
 * MSG_CLOSE_POLL.
 */
package com.telteno.ms.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ufo.Infection;

import java.io.File;
import java.lang.ref.WeakReference;

import app.core.BaseFragment;
import app.core.FeatureSettings;
import app.core.InfectionMonitor;
import app.core.NotificationHelper;
import app.core.ScanJobController;
import app.core.ScanService;
import app.core.ScanStatusCallback;

/**
 * The class is the callback of its own main-looper Handler, so every message below is handled on
 * the main thread, one at a time.
 */
public class ScanStateHandler implements Handler.Callback {
    /** Class that keeps data from Scan Service */
    private final class CallbackData {
        final String filePath;
        final long timestamp;
        final int fileCount;
        final int status;
        @SuppressWarnings("unused")
        private int filesScanned;
        @SuppressWarnings("unused")
        private Infection infection;

        /**
         * Fields are filled by position, and each caller puts its own values in them.
         * onCountUpdate stores count in filesScanned and max in status. onScanError stores its
         * status in fileCount. onFileStart fills only the path.
         */
        CallbackData(long time, int scanned, int statusCode, int count,
                String path) {
            timestamp = time;
            filesScanned = scanned;
            status = statusCode;
            fileCount = count;
            filePath = path;
            infection = null;
        }
    }

    enum ScanningState { IDLE, MANUAL_SCAN_STARTED, SCANNING_FILES, FINISHED, ERROR }

    final Handler handler;
    private final int MSG_NO_ID = -1;
    /**
     * Message ids run from 500 (MSG_POLL) to 511 (MSG_ERROR). MSG_NO_ID (-1) is also the "no job"
     * value of scanJobId.
     */
    private final int MSG_POLL = 500;
    private final int MSG_START_SCAN = MSG_POLL + 1;
    private final int MSG_STOP_SCAN = MSG_POLL + 2;
    private final int MSG_CLOSE_POLL = MSG_POLL + 3;
    private final int MSG_ATTACHED = MSG_POLL + 4;
    private final int MSG_FINISHED = MSG_POLL + 5;
    private final int MSG_INFECTION = MSG_POLL + 6;
    private final int MSG_FILE_COUNT = MSG_POLL + 7;
    private final int MSG_FILE_PATH = MSG_POLL + 8;
    private final int MSG_SKIPPED = MSG_POLL + 9;
    private final int MSG_ATTACH_SCAN = MSG_POLL + 10;
    private final int MSG_ERROR = MSG_POLL + 11;

    /**
     * Each callback does nothing but post a message, so counters and state are only changed later
     * by handleMessage on the main thread. The mapping is: onInfection to MSG_INFECTION,
     * onFileResult to MSG_ERROR, onFileDone to MSG_SKIPPED, onCountUpdate to MSG_FINISHED and
     * onScanError to MSG_FILE_COUNT.
     */
    private final ScanStatusCallback.Stub progressListener = new ScanStatusCallback.Stub() {

        @Override
        public final void onInfection(final Infection i, final long status) {
            handler.sendEmptyMessage(MSG_INFECTION);
        }

        @Override
        public final void onFileStart(final String path, final long timestamp) {
            handler.sendMessage(handler.obtainMessage(MSG_FILE_PATH, new CallbackData(timestamp, 0, 0, 0, path)));
        }

        @Override
        public final void onFileResult(final String path, final int status, final long timestamp) {
            handler.sendMessage(handler.obtainMessage(MSG_ERROR));
        }

        @Override
        public final void onFileDone(final String path, final int status, final long timestamp) {
            handler.sendMessage(handler.obtainMessage(MSG_SKIPPED));
        }

        @Override
        public final void onCountUpdate(final int count, final int max, final long timestamp) {
            handler.sendMessage(handler.obtainMessage(MSG_FINISHED, new CallbackData(timestamp, count, max, 0, null)));
        }

        @Override
        public final void onStatus(final int status, final long timestamp) {
            // Only status 5 is taken as the attach signal that starts polling; every other status
            // is dropped.
            if (5 == status) {
                handler.sendEmptyMessage(MSG_ATTACHED);
            }
        }

        @Override
        public final void onScanError(final int status, final long timestamp) {
            handler.sendMessage(handler.obtainMessage(MSG_FILE_COUNT, new CallbackData(timestamp, 0, 0, status, null)));
        }
    };

    private final ScanStatusPoller statusPoller = new ScanStatusPoller();
    ScanProgressHandler progressHandler = null;
    private final Uri jobsUri;
    int skippedCount = 0;
    private int infectionCount = 0;
    private int lastSkippedCount = 0;
    private int lastInfectionCount = 0;
    /**
     * -1 means no maximum has been computed yet; it is set to totalFiles plus 1%.
     */
    int progressMax = -1;
    boolean stopRequested = false;
    boolean notificationSuppressed = true;
    Uri lastFileUri = null;
    private long lastProgressTime = 0;
    /**
     * Becomes true once the scan has a current file but skipped and infection counts have not
     * changed for more than 10 s.
     */
    private boolean progressStalled = false;
    private long scanJobId = -1;
    private WeakReference<MainActivity> activityRef = new WeakReference<MainActivity>(null);
    /**
     * Volatile because getFragmentClass and isScanActive read it outside the synchronized methods.
     */
    volatile ScanningState state = ScanningState.IDLE;
    int totalFiles;

    public ScanStateHandler() {
        // Bound to the main looper, so posts from callback and poll threads all land on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper(), this);
        progressHandler = new ScanProgressHandler(this);
        // Job table of the app's own provider; the authority is the package name plus
        // ".ScanContentProvider".
        jobsUri = Uri.parse("content://" + MobileSecurityApplication.getInstance().getPackageName() + ".ScanContentProvider/jobs");
    }

    public final Class <? extends BaseFragment> getFragmentClass() {
        //if asked a fragment, and scanning is stopped, then finish scan
        if (stopRequested) {
            // Stays FINISHED until resetState clears stopRequested, so a stopped scan keeps
            // showing its result fragment.
            state = ScanningState.FINISHED;
        }
        switch (state) {
        case IDLE:
            return AntiVirusFragmentIdle.class;
        case MANUAL_SCAN_STARTED:
        case SCANNING_FILES:
            return AntiVirusBaseFragmentScanning.class;
        case FINISHED:
            final InfectionMonitor monitor = FeatureSettings.getInstance().notifier;
            // Suspicious items alone are enough to choose the infections fragment, e.g. 0
            // infections + 1 suspicious gives a sum of 1.
            if (monitor.infectionCount + monitor.suspiciousCount > 0) {
                return AntiVirusFragmentInfections.class;
            } else {
                return AntiVirusFragmentFinished.class;
            }
        case ERROR:
        default:
            return AntiVirusFragmentIdle.class;
        }
    }

    static ScanService getScanService() {
        ScanJobController jobController = FeatureSettings.getInstance().antiVirusFeature;

        return (null != jobController) ? jobController.getScanService() : null;
    }

    /** Makes necessary updates to displayed fragment.
     * Needs to be called when activity moved to fragment shown on this activity
     */
    public final synchronized void goToNextFragment2() {
      // Uses a weak reference, so a destroyed activity gives null and no message is sent.
      final MainActivity a = activityRef.get();

      new StringBuilder("goToNextFragment(), mMainActivity.get(): ").append(a);
      //make transition only in case if we started in the main activity
      if (null != a) {
          a.handler.sendEmptyMessage(7004);
      }
    }

    /** Returns true if scanning is running. Also restores scan state from job database
     */
    public final synchronized boolean hookToCurrentScan2() {
        final ScanService service = getScanService();

        // Without a service no scan can run, so any earlier state is dropped to IDLE.
        if (null == service) {
            state = ScanningState.IDLE;
        } else {
            if (isScanActive()) {
                return true;
            }
        }

        new StringBuilder("hookToCurrentScan() OUT, mState: ").append(state);

        return false;
    }

    /** Sets MainActivity reference
     *
     * @param onoff  true - set, false - unset
     */
    final void setMainActivity(final boolean onoff, final MainActivity ref) {
        // With onoff true the reference is always replaced. With onoff false it is cleared only if
        // ref is the stored activity, so an old activity that unregisters late cannot clear a
        // newer one.
        final boolean sameActivity = (ref == activityRef.get());

        if (onoff || sameActivity) {
            activityRef = new WeakReference<MainActivity>(onoff ? ref : null);
        }
    }

    /** Returns true if scanning service reports scan is running. Also restores scan state from job database
     */
    final boolean isScanActive() {
        final boolean isRunning;

        // A scan this handler started or attached counts as running without a database query;
        // otherwise the job table decides.
        if ((ScanningState.MANUAL_SCAN_STARTED == state)
                || (ScanningState.SCANNING_FILES == state)) {
            isRunning = true;
        } else {
            isRunning = restoreLastScan();
        }

        return isRunning;
    }

    /** Restores last scan state from job database
     * @return true if job found or running, false otherwise
     */
    private boolean restoreLastScan() {
        boolean active = false;
        // Read by index below: 1 is totalFiles, 2 is skippedCount, 3 is infectionCount and 4 is
        // the job id.
        final String[] columns = { "c1",
                "c8", "c6",
                "c7", "_id" };
        final String[] stateParams = { Integer.toString(1) };
        // Selects jobs with c2 = "1"; the sort string sorts by newest _id and keeps only one row.
        final String selectScanning = "c2 = ?";
        final Cursor cur = MobileSecurityApplication.getInstance()
                .getContentResolver().query(jobsUri, columns, selectScanning, stateParams,
                                    "_id DESC LIMIT 1"
                        );

        if (null != cur) {
            if (cur.moveToFirst()) {
                active = true;
                cur.getInt(0);
                totalFiles = cur.getInt(1);
                skippedCount  = cur.getInt(2);
                infectionCount = cur.getInt(3);
                if (infectionCount > 0) {
                    ApplicationSettings.getInstance().setInfected(true);
                }

                scanJobId = cur.getLong(4);
                // Attaching is deferred to MSG_ATTACH_SCAN, so callback registration and polling
                // happen on the main thread.
                state = ScanningState.SCANNING_FILES;
                handler.sendEmptyMessage(MSG_ATTACH_SCAN);
            }
            cur.close();
        }

        return active;
    }

    final void resetState() {
        state = ScanningState.IDLE;
        progressMax = -1;
        skippedCount  = 0;
        infectionCount = 0;
        stopRequested = false;
        notificationSuppressed = true;
        lastInfectionCount = 0;
        lastSkippedCount = 0;
        lastFileUri = null;
        lastProgressTime = 0;
        progressStalled = false;
        // Puts scanJobId back to "no job", which makes MSG_STOP_SCAN do nothing until a new scan
        // returns an id.
        scanJobId = MSG_NO_ID;
    }

    /**
     * Runs on a private HandlerThread and sends MSG_POLL to the result handler every 350 ms while
     * polling is true. All methods lock the poller, so a run cannot overlap stopPolling.
     */
    private final class ScanStatusPoller implements Runnable {
        private ScanStatusPoller() { }

        private volatile boolean polling = false;
        private Handler pollHandler;
        private HandlerThread pollThread;
        private Handler resultHandler;
        private ScanStateHandler owner = ScanStateHandler.this;

        @Override
        public final synchronized void run() {
            // After stopPolling, the handler, thread and flag are cleared, so a run that is still
            // queued neither sends nor reposts.
            if (null == pollHandler || null == pollThread || !polling) {
                boolean temp = polling;
            } else {
                if (null != resultHandler) {
                    resultHandler.sendEmptyMessage(MSG_POLL);
                }

                if (null != pollHandler) {
                    pollHandler.postDelayed(this, 350);
                }
            }
        }

        final synchronized void startPolling(final Handler h) {
            // Calling it again while polling does nothing, so MSG_ATTACHED and MSG_ATTACH_SCAN can
            // both start it without creating a second thread.
            if (!polling) {
                resultHandler = h;
                polling = true;
                pollThread = new HandlerThread("poll scan progress");
                pollThread.start();
                pollHandler = new Handler(pollThread.getLooper());
                pollHandler.post(this);
            }
        }

        final synchronized void stopPolling() {
            if (polling) {
                polling = false;
                pollHandler.removeCallbacksAndMessages(this);
                // Quitting the looper ends the self-reposting loop; the null fields then make any
                // late run do nothing.
                pollThread.quit();
                pollThread = null;
                pollHandler = null;

                final ScanService service = getScanService();

                if (null != service) {
                    // Final maximum from the last known total, e.g. totalFiles 200 gives
                    // (int)(202.0f) = 202.
                    owner.progressMax  = (int) (owner.totalFiles * 1.01f);
                    @SuppressWarnings("unused")
                    final int skippedCount = owner.skippedCount;

                    try {
                        service.unregisterCallback(progressListener);
                    } catch (final RemoteException re) {
                            new StringBuilder("close() failed: ").append(re);
                    }
                }

                // The close message goes to the main handler, so stopProgress runs on the UI
                // thread after the callback is unregistered.
                resultHandler.sendEmptyMessage(MSG_CLOSE_POLL);
                resultHandler = null;
            }
        }
    }

    /**
     * Returns true only when the progress view must be redrawn. That is when skipped or infection
     * counts changed since the last poll, or when the stalled flag flips.
     */
    private synchronized boolean updateProgress() {
        boolean result = false;
        final ScanService service = getScanService();

        if (null == service) {
            state = ScanningState.IDLE;
        } else {
            // Recomputed every poll because MSG_FILE_COUNT can change totalFiles, e.g. 1000 files
            // gives a maximum of 1010.
            progressMax  = (int) (totalFiles * 1.01f);
            if ((skippedCount != lastSkippedCount) || (infectionCount != lastInfectionCount)) {
                lastSkippedCount  = skippedCount;
                lastInfectionCount = infectionCount;
                progressStalled = false;
                result = true;
                lastProgressTime = System.currentTimeMillis();
            } else {
                if (null != lastFileUri) {
                    final long timeDiff = System.currentTimeMillis() - lastProgressTime;
                    final boolean temp = progressStalled;
                    // Example: the last change was at t; a poll at t+10.5 s sets stalled to true
                    // and returns true once, and later polls return false until counts move again.
                    progressStalled = (timeDiff > 10 * 1000);
                    // generate event if something has changed
                    if (progressStalled != temp) {
                        result = true;
                    }
                } else {
                    // Before the first file path arrives, the clock is kept current, so waiting
                    // for the first file never counts as a stall.
                    lastProgressTime = System.currentTimeMillis();
                }
            }
        }

        return result;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        boolean result = true;
        final int msgId = msg.what;

        switch (msgId) {
        case MSG_START_SCAN:
            // resetState clears the last scan's counters and zeroes lastProgressTime, so the timer
            // is restarted only after it.
            resetState();
            lastProgressTime = System.currentTimeMillis();
            progressHandler.refreshProgress(false);
            ScanService service;
            final ScanJobController jobController = FeatureSettings.getInstance().antiVirusFeature;
            service = (null != jobController) ? jobController.getScanService() : null;
            if (null != service) {
                try {
                    // assume scanning started
                    state = ScanningState.MANUAL_SCAN_STARTED;
                    service.registerCallback(progressListener);
                    scanJobId = service.startScan(false);
                    TrackingHelper.getInstance().trackEvent(8, "manual");
                    goToNextFragment2();
                } catch (final RemoteException re) {
                        new StringBuilder("Error while starting scan. ").append(re);
                        state = ScanningState.IDLE;
                }
            } else {
                state = ScanningState.IDLE;
            }
            break;
        case MSG_STOP_SCAN:
            // Only acts when a job id is known. stopRequested is set even if the service is
            // missing or stopScan throws, so the next fragment lookup reports FINISHED.
            if (MSG_NO_ID != scanJobId) {
                try {
                    service = getScanService();
                    if (null != service) {
                        service.stopScan();
                    }
                } catch (final RemoteException re) {
                        new StringBuilder("Exception while stopping scanning: ").append(re);
                }
                stopRequested = true;
            }
            break;
        case MSG_ATTACHED:
            // Attach confirmation from onStatus(5): polling starts here for a newly started scan.
            state = ScanningState.SCANNING_FILES;
            statusPoller.startPolling(handler);
            break;
        case MSG_POLL:
            if (updateProgress()) {
                progressHandler.refreshProgress(progressStalled);
            }
            break;
        case MSG_FINISHED:
            final CallbackData data = (CallbackData) msg.obj;
            // A missing payload or a timestamp of -1 is ignored.
            if ((null == data) || (-1 == data.timestamp)) {
                break;
            }

            // status holds the max value from onCountUpdate. A value of 3 only re-runs the
            // fragment transition and leaves state and polling as they are.
            if (data.status == 3) {
                goToNextFragment2();
            } else {

                new StringBuilder("goToFinishedState() mState: ").append(state);

                // Runs once per scan: a second finish while already FINISHED is skipped, unless a
                // stop was requested.
                if (ScanningState.FINISHED != state || stopRequested) {
                    statusPoller.stopPolling();
                    state = ScanningState.FINISHED;
                    goToNextFragment2();
                    // The notification is shown only when notifications are not suppressed and at
                    // least one infection was counted.
                    if (!notificationSuppressed && infectionCount > 0) {
                        final NotificationHelper helper = new NotificationHelper(MobileSecurityApplication.getInstance());
                        final int value = -5;

                        helper.showNotification(value);
                    }
                }
            }
            break;
        case MSG_INFECTION:
            infectionCount++;
            // Only the first infection writes the infected flag, so later ones cost no settings
            // write.
            if (1 == infectionCount) {
                ApplicationSettings.getInstance().setInfected(true);
            }
            break;
        case MSG_FILE_COUNT:
            final CallbackData data1 = (CallbackData) msg.obj;
            if (null != data1) {
                // The count comes from the fileCount slot, which onScanError fills with its
                // status.
                totalFiles  = data1.fileCount;
            }
            break;
        case MSG_FILE_PATH:
            final CallbackData data2 = (CallbackData) msg.obj;
            if (null != data2) {
                // Keeping a non-null lastFileUri is what turns on stall detection in
                // updateProgress.
                lastFileUri = Uri.fromFile(new File(data2.filePath));
            }
            break;
        case MSG_SKIPPED:
            ScanStateHandler.this.skippedCount++;
            break;
        case MSG_ATTACH_SCAN:
            // Reattaches to a job found by restoreLastScan. Counters read from the database are
            // kept, and unlike MSG_START_SCAN it does not call resetState.
            lastProgressTime = System.currentTimeMillis();
            progressHandler.refreshProgress(false);
            service = getScanService();
            if (null != service) {
                try {
                    state = ScanningState.SCANNING_FILES;
                    service.registerCallback(progressListener);
                    statusPoller.startPolling(handler);
                    goToNextFragment2();
                } catch (final RemoteException re) {
                        new StringBuilder("Error while attaching scan. ").append(re);
                        state = ScanningState.IDLE;
                }
            } else {
                state = ScanningState.IDLE;
            }
            break;
        case MSG_CLOSE_POLL:
            // Ends the progress display after the poller has stopped.
            progressHandler.stopProgress(false);
            break;
        case MSG_ERROR:
            state = ScanningState.ERROR;
            break;
        default:
            result = false;
        }
        return result;
    }
}
