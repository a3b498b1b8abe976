/*
 * Serves as the binder endpoint for URL reputation queries. queryUrl either queues a request or
 * answers at once with an error code, and it queues only when the manager is started, enabled and
 * the cached status is -9. start2 and status changes post CONNECTED to the main-thread handler,
 * which registers settings listeners and waits for application init. onInitStateChanged then binds
 * the OrspConnector, whose onConnected starts the requester with the current category list.
 * Settings changes post REFRESH, while stop, a disconnect or a status other than -9 post FLUSH,
 * which answers queued and running requests with a status code and unbinds.
 */
package com.telteno.ms.reputation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.reputation.orsp.OrspCaller;
import com.telteno.ms.reputation.orsp.OrspConnector;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettingsNotifier;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.ui.UiHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.core.AppState;
import app.core.ElapsedPeriod;
import app.core.SettingsNotifier;
import app.core.ParentalControlDb;
import app.core.SettingChangeEvent;
import app.core.SettingsListeners;
import app.core.UpdateStatusMonitor;

public final class WebReputationManager extends IWebReputation.Stub implements MobileSecurityApplication.IApplicationInitObserver, ApplicationSettingsNotifier.OnSettingsChangedListener,
                                                                   SettingsListeners.Listener, UpdateStatusMonitor.StatusListener, Handler.Callback {

    /**
     * Codes read by handleMessage; handleMessage returns false for any other what value.
     */
    private static interface Msg {
        final static int REFRESH = 3000;
        final static int STATUS_CHANGED = REFRESH + 1;
        final static int CONNECTED = REFRESH + 2;

        final static int FLUSH = REFRESH + 4;
    }

    final Context context;

    private final Handler handler;
    private final OrspRequester requester;
    /**
     * Connector events take the manager monitor, so they are ordered with queryUrl, start2, stop
     * and the init and status callbacks.
     */
    private final OrspConnector orspConnector = new OrspConnector() {
        @Override
        public final void onConnected(OrspCaller caller) {
            synchronized (WebReputationManager.this) {
                // If the status left -9 while the bind was pending, the new connection is not
                // used, and FLUSH tears it down instead of starting the requester.
                if (getStatusCode() == -9)
                    requester.start(caller, buildCategories());
                else
                    handler.sendEmptyMessage(Msg.FLUSH);
            }
        }

        @Override
        public final void onDisconnected() {
            synchronized (WebReputationManager.this) {
                // An empty message carries arg1 0, so requests drained after a disconnect are
                // answered with status code 0.
                handler.sendEmptyMessage(Msg.FLUSH);
            }
        }
    };

    private final String tag = "WebReputationManager";
    /**
     * Set by onInitStateChanged when bind succeeds and cleared only by the FLUSH handler after it
     * unbinds.
     */
    private volatile boolean bound = false;
    /**
     * Starts true, so queryUrl answers -3 until start2 runs.
     */
    private volatile boolean stopped = true;
    /**
     * Status cached from getStatusCode; queryUrl and STATUS_CHANGED read this copy instead of
     * recomputing it.
     */
    private volatile int status;

    /**
     * Cleared when init ends in state -100, after which queryUrl answers -6.
     */
    boolean enabled = true;

    WebReputationManager(Context context) {
        this.context = context.getApplicationContext();
        // The handler runs on the main looper with this object as callback, so every Msg is
        // handled on the main thread, whatever binder thread posted it.
        handler = new Handler(Looper.getMainLooper(), this);
        requester = new OrspRequester();
    }

    /**
     * Marks the manager started, subscribes to status updates and caches the status; CONNECTED is
     * posted only when that status is -9.
     */
    final synchronized void start2() {
        stopped = false;
        UpdateStatusMonitor.getInstance().addListener(this);

        status = getStatusCode();
        context.getResources();
        context.getResources();
        enabled = true;

        if (status == -9)
            handler.sendEmptyMessage(Msg.CONNECTED);

    }

    /**
     * Once stopped is set, new queries get -3; the status listener is removed before teardown is
     * queued.
     */
    final synchronized void stop() {
        stopped = true;
        UpdateStatusMonitor.getInstance().removeListener(this);

        // the flush handler reads the status code from arg1
        handler.sendMessage(handler.obtainMessage(Msg.FLUSH, -3, 0));
    }

    /**
     * Posting keeps category rebuilds on the main thread with the other handler work.
     */
    final synchronized void refresh() {
        handler.sendEmptyMessage(Msg.REFRESH);
    }

    /**
     * Returns null when no update date is recorded or the date equals EPOCH. Otherwise it returns
     * the list that the REFRESH handler compares against the rule helper and sends to the
     * requester.
     */
    private static ArrayList<String> buildCategories() {
        Date lastUpdate = ApplicationSettings.getInstance().getLastUpdateDate();
        if (lastUpdate == null || ApplicationSettings.EPOCH.equals(lastUpdate)) {
            return null;
        }

        ArrayList<String> categories = new ArrayList<String>();
        ParentalControlDb pcdb = ParentalControlDb.getInstance();
        AppState.getInstance();
        // the configured value is empty, so this branch is never taken
        if (!"".isEmpty()) {
            if (pcdb.isParentalControlEnabled()) {
                AppState.getInstance();
                boolean categoryControlEnabled = true;
                if (!"".isEmpty()) {
                    categoryControlEnabled = false;

                    Cursor cur = pcdb.queryFirstRow("settings", null, null);
                    if (cur != null) {
                        int index = cur.getColumnIndex(ParentalControlDb.Setting.getColumnName(ParentalControlDb.Setting.CATEGORY_CONTROL_ENABLED));
                        if (index != -1)
                            categoryControlEnabled = cur.getInt(index) != 0;

                        cur.close();
                    }
                }

                if (categoryControlEnabled) {
                    categories.add(OrspCommon.OrspCategory.SAFEBROWSING.getName());
                    categories.addAll(pcdb.getBlockedCategories());
                } else {
                    if (ApplicationSettings.getInstance().isBrowsingProtectionEnabled())
                        categories.add(OrspCommon.OrspCategory.SAFEBROWSING.getName());
                }
            } else {
                if (ApplicationSettings.getInstance().isBrowsingProtectionEnabled())
                    categories.add(OrspCommon.OrspCategory.SAFEBROWSING.getName());
            }
        } else {
            // With parental control on, the list holds the safe-browsing code plus every blocked
            // category, so two blocked categories give three entries.
            if (pcdb.isParentalControlEnabled()) {
                categories.add(OrspCommon.OrspCategory.SAFEBROWSING.code);
                categories.addAll(pcdb.getBlockedCategories());
            } else {
                // When neither feature is on this returns an empty list, which differs from the
                // null returned for a missing update date.
                if (ApplicationSettings.getInstance().isBrowsingProtectionEnabled())
                    categories.add(OrspCommon.OrspCategory.SAFEBROWSING.code);
            }
        }

        return categories;
    }

    /**
     * Error answers use a RequestResponse of type 5 with code -3 when stopped, -6 when disabled,
     * or the cached status when it is not -9. Accepted URLs are only appended to
     * requester.pending, and their callback fires later.
     */
    @Override
    public final void queryUrl(IRequestCallback callback, String url) throws RemoteException {
        synchronized (this) {
            if (!stopped)
                if (enabled) {
                    if (status == -9) {
                        // An empty or null URL at status -9 is dropped, and no callback is made
                        // for it.
                        if (!TextUtils.isEmpty(url)) {
                            OrspRequest request = new OrspRequest(requester, callback, url);
                            // Locks nest as manager monitor, then requester.lock, which is the
                            // same order the FLUSH handler uses.
                            synchronized (requester.lock) {
                                requester.pending.add(request);
                            }
                        }
                    } else
                        callback.onResponse(new RequestResponse(5, status, url, null));
                } else {
                    callback.onResponse(new RequestResponse(5, -6, url, null));
                }
            else
                callback.onResponse(new RequestResponse(5, -3, url, null));
        }

    }

    /**
     * The observer removes itself first, so it is handled once per registration. States 1 and -101
     * bind with enabled true and -100 binds with enabled false. Any other state, a failed bind, an
     * existing binding or a stopped manager falls through to stop().
     */
    @Override
    public final synchronized void onInitStateChanged(int curState, CharSequence[] curMessages) {
        ((MobileSecurityApplication) context).removeInitObserver(this);
        if (curState == 1 || curState == -101 || curState == -100) {
            enabled = curState != -100;

            if (!bound && !stopped) {
                bound = orspConnector.bind();
                if (bound)
                    return;
            }
        }

        stop();
    }

    @Override
    public final synchronized void onStatusChanged(ServiceState active, ElapsedPeriod period) {
        // Ignored after stop. The broadcast goes out only when the recomputed status differs, but
        // STATUS_CHANGED is posted every time.
        if (!stopped) {
            int prevStatus = status;
            status = getStatusCode();
            if (prevStatus != status) {
                context.sendBroadcast(new Intent("com.telteno.browser.feature.enabled"));
            }
            handler.sendEmptyMessage(Msg.STATUS_CHANGED);
        }
    }

    @Override
    public final void onSettingChanged(SettingChangeEvent e) {
        // Only these three parental-control settings post a refresh; other setting changes are
        // ignored.
        if (e.setting == ParentalControlDb.Setting.PARENTAL_CONTROL_ENABLED                         ||
                e.setting == ParentalControlDb.Setting.CATEGORY                                      ||
                e.setting == ParentalControlDb.Setting.CATEGORY_CONTROL_ENABLED) {

            handler.sendEmptyMessage(Msg.REFRESH);
        }
    }

    @Override
    public final void onSettingChanged(ApplicationSettings.Key key) {
        // Browsing protection decides whether the safe-browsing code is listed when parental
        // control is off.
        if (key == ApplicationSettings.Key.ENABLE_BROWSING_PROTECTION) {
            handler.sendEmptyMessage(Msg.REFRESH);
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case Msg.REFRESH: {

                ArrayList<String> categories = buildCategories();
                OrspRuleHelper helper = OrspRuleHelper.getInstance();
                // The requester is refreshed only when the rule helper's categories differ; for
                // example, blocking one more category while parental control is on changes the
                // list.
                if (!helper.matchesCategories(categories)) {
                    requester.refresh(buildCategories());
                }

            } break;

            case Msg.STATUS_CHANGED:
                // A status back at -9 reruns CONNECTED; any other status flushes with that status
                // as the code, so -7 answers each queued URL with -7.
                if (status == -9)
                    handler.sendEmptyMessage(Msg.CONNECTED);
                else
                    handler.sendMessage(handler.obtainMessage(Msg.FLUSH, status, 0));
            break;

            case Msg.CONNECTED:
                // Settings listeners stay registered only between CONNECTED and FLUSH. init is
                // called before each getInstance.
                ApplicationSettingsNotifier.getInstance().addListener(this);
                SettingsNotifier.init();
                SettingsNotifier.getInstance().addListener(this);

                // Binding waits for application init to report through onInitStateChanged; nothing
                // more is done when already bound.
                if (!bound)
                    ((MobileSecurityApplication) context).addInitObserver(this);
            break;

            case Msg.FLUSH: {
                ApplicationSettingsNotifier.getInstance().removeListener(this);
                SettingsNotifier.init();
                SettingsNotifier.getInstance().removeListener(this);

                // The code is -3 from stop, the new status from STATUS_CHANGED, or 0 from an empty
                // message.
                int code = msg.arg1;
                boolean hadWorker = false;
                // The requester monitor is held while the worker task and executor are torn down,
                // so neither changes in the meantime.
                synchronized (requester) {
                    if (requester.workerTask != null) {
                        hadWorker = true;
                        OrspRequester.OrspWorkerTask task = requester.workerTask;
                        task.running = false;

                        // take over the queued requests and let the worker stop on the marker
                        ArrayList<OrspRequest> pending = new ArrayList<OrspRequest>();
                        synchronized (requester.lock) {
                            pending.addAll(requester.pending);
                            requester.pending.clear();
                            requester.pending.add(requester.poison);
                        }
                        try {
                            // Waits at most four seconds; after a timeout or an interrupt,
                            // teardown goes on anyway.
                            task.finished.await(4L, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {}
                        synchronized (requester.lock) {
                            // Requests the worker had taken but not yet answered are collected
                            // after the wait, so each one gets a response with the flush code.
                            pending.addAll(requester.inFlight);
                            requester.inFlight.clear();
                        }
                        for (OrspRequest request : pending) {
                            request.status = code;
                            OrspRequester.dispatchResponse(request);
                        }
                        synchronized (requester.lock) {
                            // The marker is taken out again so that it does not stay in pending.
                            requester.pending.remove(requester.poison);
                        }
                        // A session id of -1 means none was opened; otherwise the remote session
                        // is cancelled and any RemoteException is ignored.
                        if (task.sessionId != -1L) {
                            try {
                                task.caller.cancel(task.sessionId);
                            } catch (RemoteException e) {}
                        }
                        requester.workerTask = null;
                    }
                    // The executor is shut down and cleared even when no worker task existed.
                    if (requester.executor != null) {
                        requester.executor.shutdown();
                        requester.executor = null;
                    }
                }
                // With no worker, pending requests are answered directly while requester.lock is
                // held.
                if (!hadWorker) {
                    synchronized (requester.lock) {
                        for (OrspRequest request : requester.pending) {
                            request.status = code;
                            OrspRequester.dispatchResponse(request);
                        }
                        requester.pending.clear();
                    }
                }

                // bound is cleared only after unbinding, and once it is false onInitStateChanged
                // may bind again.
                if (bound) {
                    orspConnector.unbind();
                    bound = false;
                }
            } break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Maps the subscription level to a status: the FIRST category gives -7, FIFTH gives -8 and any
     * other gives -9, the only status under which queries are queued. Level i reads values()[i -
     * 1], so level 1 selects the first entry and level 0 throws ArrayIndexOutOfBoundsException.
     */
    public static int getStatusCode() {
        int i = UiHelper.getSubscriptionLevel();
        int cat = ElapsedPeriod.Category.values()[i - 1];
        if (cat == ElapsedPeriod.Category.FIRST)
            return -7;
        if (cat == ElapsedPeriod.Category.FIFTH)
            return -8;
        return -9;
    }
}
