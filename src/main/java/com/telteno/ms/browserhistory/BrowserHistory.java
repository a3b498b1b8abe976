/*
 * Keeps up to two static watchers of browser history, slot 0 for the default browser and slot 1
 * for Chrome, and passes the URLs they report to a bound web reputation service. initialize
 * creates the slots whose browser is present, enable starts a BrowsingHistoryHandler for each
 * slot, and disable stops and clears them, all while holding the class lock. The handler calls the
 * inner Requester's isUrlAllowed, which waits for the service and queues a query. The service
 * answers through onResponse, which may show a safe-banking toast or launch a warning activity.
 * broadcastState binds the service when scanning starts, relays progress to registered remote
 * callbacks and sends a state broadcast.
 */
package com.telteno.ms.browserhistory;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.telteno.ms.reputation.IRequestCallback;
import com.telteno.ms.reputation.IWebReputation;
import com.telteno.ms.reputation.RequestResponse;
import com.telteno.ms.reputation.WebReputationService;
import com.telteno.ms.ui.BrowsingWarningActivityAOSP;
import com.telteno.ms.ui.BrowsingWarningActivityChrome;
import com.telteno.ms.ui.toasts.FsmsToastBanking;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.AndroidVersion;
import app.core.UsageStatsTracker;

final class BrowserHistory {

    /**
     * An entry stays null when BrowserItem.createFor finds no supported browser for that slot; the
     * static methods read and replace entries while holding the class lock.
     */
    private static BrowserHistory[] instances = new BrowserHistory[]{null, null};
    /**
     * instances[0]: aosp instance
     * instances[1]: chrome instance
     */

    private final Context context;
    private final Requester requester;
    private final Intent warningIntent;
    final BrowserItem browserItem;
    /**
     * Set by startHandler and cleared by stop; Requester checks it so that responses arriving
     * after stop are dropped.
     */
    private volatile boolean started;
    /**
     * Set to the slot count in clearHistory and counted down through decrementRunningCount; zero
     * means no instance is still outstanding.
     */
    private static volatile int runningCount;


    private BrowsingHistoryHandler historyHandler;

    private static final RemoteCallbackList<ISafeBrowsingServiceCallback> callbacks
            = new RemoteCallbackList<ISafeBrowsingServiceCallback>();
    private static volatile boolean enabled = false;


    /**
     * With one slot empty, clearHistory sets the count to 2 and at once drops it to 1, so this
     * stays true until the remaining slot calls decrementRunningCount.
     */
    public static boolean isRunning() {
        return runningCount != 0;
    }

    /**
     * Fills only empty slots, so a repeat call keeps existing instances; a slot whose browser is
     * missing stays null and is tried again on the next call.
     */
    static synchronized void initialize(SafeBrowsingService service) {
        for(int i = 0 ; i < instances.length; i++)
        {
            if (instances[i] == null ) {
                BrowserHistory bi = new BrowserHistory(service, i);
                if (bi.browserItem != null)
                    instances[i] = bi;
            }
        }
    }

    /**
     * The match ignores case, and a null name gives false because equalsIgnoreCase returns false
     * for null.
     */
    static boolean isSupportedBrowser(final String packageName) {
        return "com.android.chrome".equalsIgnoreCase(packageName)
                || "com.android.browser".equalsIgnoreCase(packageName)
                || "com.google.android.browser".equalsIgnoreCase(packageName)
                || "com.sec.android.app.sbrowser".equalsIgnoreCase(packageName);
    }

    /**
     * The flag is set first so that a Chrome slot added later by onChromePackageChanged also
     * starts; startHandler ignores instances that are already started.
     */
    static synchronized void enable() {
        enabled = true;
        for(BrowserHistory bh : instances) {
            if (bh != null)
                bh.startHandler();
        }
    }

    /**
     * Only slot 1 reacts. An install creates the Chrome instance if it is missing and starts it
     * when enabled. An uninstall stops the instance, which also unbinds the reputation service,
     * and clears the slot.
     */
    static void onChromePackageChanged(Context context, String pkg) {
        synchronized (BrowserHistory.class) {
            if (!"com.android.chrome".equalsIgnoreCase(pkg)) return;

            if (AndroidVersion.isPackageInstalled(context, pkg)) {
                BrowserHistory bh;
                if (instances[1] == null) {
                    bh = new BrowserHistory(context, 1);
                    if (bh.browserItem != null)
                        instances[1] = bh;
                }
                if (instances[1] != null && enabled)
                    instances[1].startHandler();
            } else {
                if (instances[1] != null) {
                    instances[1].stop();
                    instances[1] = null;
                }
            }
        }
    }

    /**
     * Posts message 5 to each handler's processor; an instance that has not been started has no
     * handler and is skipped.
     */
    static synchronized void reset() {
        for(BrowserHistory bh : instances) {
            if (bh != null)
                bh.notifyPaused();
        }
    }

    /**
     * The count is set to the slot count before any message is posted, and empty slots count down
     * at once, so isRunning stays true until decrementRunningCount brings it to zero.
     */
    static synchronized void clearHistory() {
        runningCount = instances.length;
        for(BrowserHistory bh : instances) {
            if (bh != null)
                bh.notifyResumed();
            else
                decrementRunningCount();
        }
    }

    /**
     * Synchronized because a decrement of a volatile field is a read followed by a write, and
     * concurrent calls could lose one.
     */
    static synchronized void decrementRunningCount() {
        runningCount--;
    }

    /**
     * Stops both slots, which also unbinds the reputation service, then drops them so the next
     * initialize builds fresh instances.
     */
    static synchronized void disable() {
        enabled = false;
        for(BrowserHistory bh : instances) {
            if (bh != null)
                bh.stop();
        }
        instances[0] = instances[1] = null;
    }

    /**
     * Accepted only while slot 0 exists and its browser has a device id suffix; of the BrowserItem
     * types only BrowserAosp sets one. Otherwise nothing is registered and false is returned.
     */
    static synchronized boolean registerCallback(ISafeBrowsingServiceCallback callback) {
        BrowserHistory bh = instances[0];
        if (bh != null && bh.browserItem.browser.hasDeviceIdSuffix())
            return callbacks.register(callback);
        return false;
    }

    static synchronized boolean unregisterCallback(ISafeBrowsingServiceCallback callback) {
        BrowserHistory bh = instances[0];
        if (bh != null && bh.browserItem.browser.hasDeviceIdSuffix())
            return callbacks.unregister(callback);
        return false;
    }


    /**
     * Runs under the class lock so binding and broadcasting do not interleave with other slots.
     * The service is bound at most once per instance until stop clears bound.
     */
    final void broadcastState(final int state, final int count)
    {
        synchronized (BrowserHistory.class) {
            // state 2: scanning starts, the reputation service is needed
            if (!bound && state == 2)
            {
                context.bindService(new Intent(context, WebReputationService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                bound = true;
            }
            if (browserItem.browser.hasDeviceIdSuffix()) {
                // beginBroadcast returns the callback count and must be paired with
                // finishBroadcast. A RemoteException from one callback is swallowed so the
                // remaining callbacks still get the update.
                int i = callbacks.beginBroadcast();
                while (i > 0) {
                    try {
                        callbacks.getBroadcastItem(--i).onProgress(state, count);
                    } catch (RemoteException e) {
                    }
                }
                callbacks.finishBroadcast();
            }

            // state 3: finished
            if (state == 3 || runningCount == 0)
            {
                // The extra is 2 once no slot is outstanding and 1 otherwise. For example, state 3
                // from Chrome while slot 0 still runs (count 1) sends 1.
                Intent i = new Intent("browsing_history_state_change");
                i.putExtra("browsing_history_extra_state", runningCount == 0 ? 2 : 1);
                context.sendBroadcast(i, "com.telteno.ms.kpn.zm.permission.USE_OVER_IPC");
            }
        }
    }

    /**
     * Sends the same action and extra as broadcastState, but with a value chosen by the caller and
     * without touching any instance; only receivers holding the permission get it.
     */
    static void sendStateBroadcast(SafeBrowsingService service, final int type)
    {
        Intent i = new Intent("browsing_history_state_change");
        i.putExtra("browsing_history_extra_state", type);
        service.sendBroadcast(i, "com.telteno.ms.kpn.zm.permission.USE_OVER_IPC");
    }

    /**
     * Serves both as the handler's URL gate and as the binder callback the reputation service
     * answers on; each Requester is tied to its outer BrowserHistory.
     */
    final class Requester extends IRequestCallback.Stub implements BrowsingHistoryHandler.IRequester {
        private BrowserHistory history;

        Requester() {
            history = BrowserHistory.this;
        }

        /**
         * Returns true only when a query was handed to the service. It returns false if the
         * instance is stopped, if the service is still unbound after waiting up to 10 seconds on
         * the latch, or if the call throws. An interrupt ends the wait early and falls through to
         * the same check.
         */
        @Override
        public final boolean isUrlAllowed(String url) {
            if (!history.started) return false;
            if (history.reputationService == null) {
                try {
                    history.connectedLatch.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
            synchronized (BrowserHistory.class) {
                if (history.reputationService != null) {
                    try {
                        history.reputationService.queryUrl(this, url);
                        return true;
                    } catch (RemoteException e) {
                        return false;
                    }
                }
            }
            return false;
        }

        /**
         * For status 0, checkUrl is told whether this result may warn, and a warning opens only if
         * the handler reports the URL as malicious and the result is outside 4 to 7. For any other
         * status, checkUrl is called with true. started is checked again because stop may run on
         * another thread while the toast step runs.
         */
        @Override
        public final void onResponse(RequestResponse response) {
            if (!history.started) return;
            handleResponse(response);

            if (response.status == 0) {
                if (history.started) {
                    // results 4 to 7 never show a warning
                    boolean check = !((response.result == 4)
                            || (response.result == 5)
                            || (response.result == 6)
                            || (response.result == 7));

                    boolean malicious = history.historyHandler != null ?
                            history.historyHandler.checkUrl(response.url, check) : false;
                    if (malicious && check) {
                        // below API 20 the browser has to be in the foreground
                        if (AndroidVersion.getSdkVersion() >= 20
                                || UsageStatsTracker.HomeLauncher.getTopComponent(history.context).getPackageName()
                                        .equals(history.browserItem.browser.packageName)) {
                            // The warning intent is shared, so its URL extra is overwritten on
                            // each warning just before the activity starts.
                            browserItem.browser.reportMalicious(history.context);
                            history.warningIntent.putExtra("extra_url", response.url);
                            history.context.startActivity(history.warningIntent);
                        }
                    }
                }
            } else {
                if (history.historyHandler != null)
                    history.historyHandler.checkUrl(response.url, true);
            }
        }

        /**
         * Holds the info of the last response with status 0 and result 7, or empty otherwise. The
         * toast therefore shows once per run of matching responses: info "A" twice gives one
         * toast, and a response in between resets the value.
         */
        private String lastUrl = "";

        /**
         * Only browsers whose needsRecentCheck returns true can show the toast, and among
         * BrowserItem types that is only Chrome.
         */
        private synchronized void handleResponse(RequestResponse response) {
            if (!browserItem.browser.needsRecentCheck()) return;
            if ((AndroidVersion.getSdkVersion() >= 20
                    || UsageStatsTracker.HomeLauncher.getTopComponent(history.context).getPackageName()
                            .equals(history.browserItem.browser.packageName))
                    && (response.result == 7)
                    && (response.status == 0)
                    && !lastUrl.equals(response.info)
                    ) {
                new FsmsToastBanking(history.context).show();
                browserItem.browser.reportSafeBankingToast(history.context);
            }

            lastUrl = response.status == 0
                    && response.info != null
                    && response.result == 7
                    ? response.info : "";

        }
    }



    /**
     * Counted down when the service connects; a disconnect replaces it with a fresh latch so that
     * later isUrlAllowed calls wait again.
     */
    private CountDownLatch connectedLatch;

    private IWebReputation reputationService;
    /**
     * True from bindService in broadcastState until stop unbinds, keeping binds and unbinds
     * paired.
     */
    private volatile boolean bound;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            new StringBuilder("ServiceConnection.onServiceConnected").append(" - IN pClassName=").append(className);
            synchronized (BrowserHistory.class) {
                if (instances == null) return;
                // Assigned under the class lock, the same lock isUrlAllowed holds while it
                // queries.
                reputationService = IWebReputation.Stub.asInterface(service);
                connectedLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            new StringBuilder("ServiceConnection.onServiceDisconnected").append(" - IN pClassName=").append(className);
            synchronized (BrowserHistory.class) {
                reputationService = null;
                // Losing the service stops this instance: started is cleared, the handler is
                // removed and the service is unbound.
                stop();
                connectedLatch = new CountDownLatch(1);
            }
        }
    };


    /**
     * Keeps the application context because the instance lives in a static slot. browserItem is
     * null when the slot's browser is missing, and callers keep such an instance out of the slots.
     */
    private BrowserHistory(Context context, final int pluginIndex) {
        this.context = context.getApplicationContext();
        this.requester = new Requester();
        this.warningIntent = new Intent(this.context,
                pluginIndex == 1 //CHROME instance
                        ? BrowsingWarningActivityChrome.class
                        : BrowsingWarningActivityAOSP.class);
        // NEW_TASK is required because the activity is started from an application context rather
        // than an activity.
        warningIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        this.browserItem = BrowserItem.createFor(context, pluginIndex);

        this.connectedLatch = new CountDownLatch(1);
        new StringBuilder("Protected browser: ").append(browserItem);
    }

    /**
     * Calling it again while started keeps the existing handler.
     */
    private synchronized void startHandler() {
        if (!started) {
            started = true;
            historyHandler = new BrowsingHistoryHandler(context, requester, browserItem, this);
        }
    }

    /**
     * Unregisters the handler's content observer and posts message 3 to its processor before
     * dropping it, then unbinds the service if this instance bound it. A second call finds nothing
     * left to undo.
     */
    final synchronized void stop() {
        started = false;
        if (historyHandler != null) {
            BrowsingHistoryHandler handler = historyHandler;
            handler.resolver.unregisterContentObserver(handler);
            handler.processor.postMessage(3);
            historyHandler = null;
        }
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

    private synchronized void notifyPaused() {
        if (historyHandler != null)
            historyHandler.processor.postMessage(5);
    }

    private synchronized void notifyResumed() {
        if (historyHandler != null)
            historyHandler.processor.postMessage(6);
    }
}
