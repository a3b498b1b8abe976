/*
 * Hosts the app's main drawer screen. It picks a page from saved state or from the launch intent's
 * extras, and shows it through PageNavigator; while the activity is paused, navigation is held in
 * pendingPage. Settings, anti-theft, parental-control, connectivity and push callbacks only post
 * messages to one Handler. handleMessage then does the UI work, mostly recomputing the warning
 * levels of the drawer entries. Listeners and receivers are registered in onResume and removed in
 * onPause. The activity also creates, feeds and tears down the in-app billing fragment.
 */
package com.telteno.ms.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MenuItem;

import com.telteno.ms.engine.RateAndReviewRequestManager;
import com.telteno.ms.engine.SmsStateKeeper;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.push.PushMessageProcessor;
import com.telteno.ms.push.PushNotificationMessage;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettingsNotifier;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.tracking.TrackableActivity;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.dialogs.BaseDialog;
import com.telteno.ms.ui.dialogs.PushNotificationDialog;
import com.telteno.ms.ui.dialogs.RateAndReviewRequestDialogFragment;
import com.telteno.ms.ui.pagenavigation.IPageNavigator.PageType;
import com.telteno.ms.ui.pagenavigation.PageNavigator;
import com.telteno.ms.ui.pagenavigation.PageNavigator.PageWarningLevel;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;

import app.core.AntiTheftManager;
import app.core.AntiTheftSettings;
import app.core.AppState;
import app.core.ApplicationControl;
import app.core.BaseFragment;
import app.core.BillingFragment;
import app.core.ClockOffset;
import app.core.DateTimeUtils;
import app.core.DeviceAdminManager;
import app.core.DrawerToggle;
import app.core.ElapsedPeriod;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.FragmentManager;
import app.core.FragmentControllerImpl;
import app.core.AppLog;
import app.core.SettingsNotifier;
import app.core.NotificationResources;
import app.core.ParentalControlDb;
import app.core.PlatformUtils;
import app.core.ReceiverPriority;
import app.core.SettingChangeEvent;
import app.core.SettingsListeners;
import app.core.TimeSync;
import app.core.UpdateStatusMonitor;

/**
 * Every observer interface implemented here forwards into handleMessage through the handler. Only
 * onStatusChanged and the billing callbacks act directly on the caller's thread.
 */
public class MainActivity extends TrackableActivity implements UpdateStatusMonitor.StatusListener,
        ApplicationSettingsNotifier.OnSettingsChangedListener, AntiTheftSettings.Listener,
        SettingsListeners.Listener, Handler.Callback, IabActivityHelper.IIabWrapper {

    private final String tagName = "MainActivity";
    /**
     * Bundle key for the saved page ordinal, which onCreate reads back as an index into
     * PageType.values().
     */
    private final String curPageKey = "cur_page";
    private final String argumentsKey = "fragment_arguments";
    /**
     * Created in onCreate before resolvePageType runs, because that method may already post
     * messages. It stays null when onCreate redirects to the splash screen, which is why
     * onPostResume and onDestroy check it.
     */
    Handler handler;
    public PageNavigator pageNavigator;
    private DrawerToggle drawerToggle;
    private String language;
    private IntentFilter connectivityFilter;
    /**
     * Set by pageTypeFromExtra and consumed once in onResumeFragments.
     */
    private boolean needsAntiVirusRefresh;
    /**
     * Page to show once fragments resume. onPause also stores the current page here, so
     * onSaveInstanceState writes it and the next resume re-shows it.
     */
    private PageType pendingPage = null;
    /**
     * Saved and restored under argumentsKey. A fresh launch starts with an empty bundle.
     */
    Bundle fragmentArguments = null;
    /**
     * Starts true, so a page resolved before the first resume is deferred. handleMessage also
     * skips warning refreshes while this is set.
     */
    private boolean paused = true;
    /**
     * Copy of an incoming intent retargeted at UpdateHelperActivity. MSG_START_UPDATE_HELPER
     * starts it once and then clears it.
     */
    private Intent updateHelperIntent = null;
    private final IabActivityHelper iabHelper = new IabActivityHelper();
    /**
     * Set by resolvePageType for user-started and statistics intents, and consumed once at the top
     * of onResume's startup checks.
     */
    private boolean startupCheckPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StringBuilder("onCreate() ").append(this);
        // When this redirects, no handler or navigator is created, and the later lifecycle methods
        // run with those fields unset.
        if (UiHelper.redirectToSplashIfInactive(this))
            return;
        handler = new Handler(this);

        UiHelper.setPortraitIfSmall(this);

        setContentView(R.layout.main);
        pageNavigator = new PageNavigator(this);
        PageType type;
        if (savedInstanceState != null) {
            fragmentArguments = savedInstanceState.getBundle(argumentsKey);
            // Indexes PageType directly with the saved int. onSaveInstanceState always writes a
            // valid ordinal, falling back to HOME's.
            type = PageType.values()[savedInstanceState.getInt(curPageKey)];
        } else {
            fragmentArguments = new Bundle();
            // resolvePageType returns null for intents relaunched from history and for extras that
            // select no page; in those cases no navigation happens here.
            type = resolvePageType(getIntent());
        }
        FeatureSettings.getInstance().getScanStateHandler().hookToCurrentScan2();
        if (type != null) pageNavigator.navigateTo(type);
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        DrawerLayout navigationView = (DrawerLayout) findViewById(R.id.navigation_drawer_layout);
        if(navigationView!=null) {
            drawerToggle = new DrawerToggle(this, navigationView);
            navigationView.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
        } else {
            ActionBar ab = getActionBar();
            if(ab != null) {
                ab.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
                ab.setDisplayHomeAsUpEnabled(false);
            }
        }
    }

    /**
     * Turns an intent into a page, or null for no navigation. Along the way it tracks push taps,
     * strips the one-shot extras it consumed, queues handler messages and sets
     * startupCheckPending. setIntent then keeps the stripped intent, so later reads of getIntent
     * do not repeat these actions.
     */
    private PageType resolvePageType(Intent intent) {
        PageType type = null;
        // Intents replayed from the recent tasks list keep their original extras, so they are
        // ignored entirely.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0)
            return null;// launched from the recent tasks list
        // A tapped push notification is tracked as event 44 with its type id and label. The extra
        // is then removed, so the tap is counted once.
        if(intent.getExtra("intent_track_push_notification_tap") != null)
        {
            PushNotificationMessage msg = (PushNotificationMessage)intent.getExtra("intent_track_push_notification_tap");
            TrackingHelper.getInstance().trackEvent(44, msg.typeId, msg.trackingLabel);
            intent.removeExtra("intent_track_push_notification_tap");
        }
        // A valid "pagetype" extra takes precedence; the boolean extras below are only consulted
        // when it yields null.
        type = pageTypeFromExtra(intent);
        if (type == null) {
            // Cleared first, so only the user-started and statistics branches leave a startup
            // check pending.
            startupCheckPending = false;
            // Both extras open the anti-virus page, but only the scanning extra is removed from
            // the intent.
            if (intent.getBooleanExtra("intent_scanning_ongoing", false) || intent.getBooleanExtra("intent_show_infections", false)) {
                type = PageType.ANTI_VIRUS;
                intent.removeExtra("intent_scanning_ongoing");
            } else if (intent.getBooleanExtra("intent_UpdaterParameterIsSWUpdate", false)) {
                type = PageType.HOME;
            } else if (intent.getBooleanExtra("intent_start_scanning", false)) {
                // This local variable shadows the activity's handler. Message 501 goes to the scan
                // state handler's own Handler, and no page is selected.
                ScanStateHandler handler = FeatureSettings.getInstance().getScanStateHandler();
                intent.removeExtra("intent_start_scanning");
                if (FeatureType.Checker.getInstance().isActive(getApplicationContext(), FeatureType.ANTI_VIRUS) && !handler.isScanActive())
                    handler.handler.sendEmptyMessage(501);
            } else if (intent.getBooleanExtra("intent_show_upgrade_view", false)) {
                final UpdateStatusMonitor monitor = UpdateStatusMonitor.getInstance();
                final ElapsedPeriod status = monitor.getStatus();
                AppState.getInstance();
                // The upgrade request goes to SUBSCRIBE only when AppState allows the feature for
                // the current period and service state; otherwise it goes to HOME.
                type = AppState.isFeatureAllowed(status, monitor.getServiceState())
                        ? PageType.SUBSCRIBE : PageType.HOME;
                intent.removeExtra("intent_show_upgrade_view");
            } else if (intent.getBooleanExtra("intent_show_at", false)) {
                type = PageType.ANTI_THEFT;
            } else if (intent.getBooleanExtra("intent_show_finder", false)) {
                type = PageType.FINDER;
            } else if (intent.getBooleanExtra("intent_show_home", false)) {
                type = PageType.HOME;
            } else if (intent.getBooleanExtra("intent_show_pc", false)) {
                type = PageType.PARENTAL_CONTROL;
            } else if (intent.getBooleanExtra("intent_purchase_error", false)) {
                type = PageType.SUBSCRIBE;
            } else if (intent.getBooleanExtra("intent_purchase_success", false)) {
                type = PageType.SUBSCRIBE;
                // The dialog message is processed after this method returns. It starts
                // UpdateHelperActivity with dialog code 3 on top of the subscribe page.
                handler.sendEmptyMessage(MSG_SHOW_PURCHASE_SUCCESS_DIALOG);
            } else if (intent.getBooleanExtra("intent_forward_to_update_helper", false)) {
                intent.removeExtra("intent_forward_to_update_helper");
                // Copied after the forwarding flag is removed, so the helper activity does not see
                // it. The copy is started through the handler, and type stays null.
                updateHelperIntent = new Intent(intent);
                updateHelperIntent.setClass(this, UpdateHelperActivity.class);
                handler.sendEmptyMessage(MSG_START_UPDATE_HELPER);
            } else if (intent.getBooleanExtra("intent_show_sb", false)) {
                type = PageType.SAFE_BROWSER;
            } else if (intent.getBooleanExtra("intent_app_started_by_user", false)) {
                intent.removeExtra("intent_app_started_by_user");
                startupCheckPending = true;// must show the startup related dialogs
            } else if (intent.getBooleanExtra("intent_show_stats", false)) {
                startupCheckPending = true;
            }
        }

        // Stores the modified intent so the removed extras stay removed for later getIntent calls.
        setIntent(intent);
        // Falls back when the page fails the strict check (third argument false). If the page
        // passes the lenient check, the result is SUBSCRIBE when that page passes the strict
        // check, otherwise HOME. If it fails both, the result is HOME. Example: a strictly
        // disabled ANTI_THEFT that passes the lenient check, with SUBSCRIBE enabled, resolves to
        // SUBSCRIBE.
        if (type != null && !PageNavigator.isPageEnabled(this, type, false)) {
            // if user drawer selection is disabled by business logic, switch to available page, if any
            type = PageNavigator.isPageEnabled(this, type, true)
                    ? (PageNavigator.isPageEnabled(this, PageType.SUBSCRIBE, false))
                    ? PageType.SUBSCRIBE
                    : PageType.HOME
                    : PageType.HOME;
        }
        return type;
    }

    /**
     * Reads the "pagetype" ordinal. The default of -1, and any value outside HOME..SETTINGS by
     * ordinal, give null. Non-drawer pages map to HOME; STATISTICS and SETTINGS additionally open
     * their own screen when enabled. Example: the SETTINGS ordinal yields HOME, with settings
     * opened on top if enabled.
     */
    private PageType pageTypeFromExtra(Intent intent) {
        PageType type = null;
        int compTypeOrd = intent.getIntExtra("pagetype", -1);
        if (compTypeOrd >= PageType.HOME.ordinal()
                && compTypeOrd <= PageType.SETTINGS.ordinal()) {
            type = PageType.values()[compTypeOrd];
            if (type == PageType.SAFE_HOME) {
                type = PageType.HOME;
                AppState.getInstance();
                needsAntiVirusRefresh = !"".isEmpty();
            } else if (type == PageType.STATISTICS) {
                type = PageType.HOME;
                if (PageNavigator.isPageEnabled(this, PageType.STATISTICS, true))
                    UiHelper.openProtectionStatistics();
            } else if (type == PageType.UNINSTALL) {
                type = PageType.HOME;
            } else if (type == PageType.ABOUT) {
                type = PageType.HOME;
            } else if (type == PageType.YOUNITED) {
                type = PageType.HOME;
            } else if (type == PageType.SETTINGS) {
                type = PageType.HOME;
                if (PageNavigator.isPageEnabled(this, PageType.SETTINGS, false))
                    UiHelper.openSettings(this, false);
            }
        }


        return type;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Resolving also rewrites the activity's intent through setIntent inside resolvePageType.
        PageType page = resolvePageType(intent);
        // While paused, navigation is deferred to onResumeFragments.
        if (page != null) {//null for example on intents coming from the launcher
            if (!paused)
                pageNavigator.navigateTo(page);
            else
                pendingPage = page;
        }
    }

    @Override
    public void onResume() {
        new StringBuilder("onResume() ").append(this);
        super.onResume();
        paused = false;
        if (isFinishing() || UiHelper.redirectToSplashIfInactive(this)) {
            return;
        }

        // Each registration here is paired with a removal in onPause.
        ApplicationSettingsNotifier.getInstance().addListener(this);
        AntiTheftManager.getInstance().getRemoteCommandHandler().addListener(this);
        SettingsNotifier.init();
        SettingsNotifier.getInstance().addListener(this);

        // The labeled block lets the once-per-day navigation below break out and skip the
        // rate-and-review prompt.
        startupChecks:
        if (startupCheckPending) {
            startupCheckPending = false;
            // A null malfunction status counts as inactive, and any nonzero value as active. An
            // active status with parental control enabled starts a notification-resource intent
            // instead of the other startup checks.
            Integer keyMalfunctionStatus = 
            		FeatureSettings.getInstance().getAppControlHelper().usageTracker.getSettingInteger2(ApplicationControl.Setting.MALFUNCTION_STATUS);
            boolean malfunctionStatusActive = keyMalfunctionStatus != null?(keyMalfunctionStatus != 0):false;
            if(malfunctionStatusActive && FeatureType.PARENTAL_CONTROL.isEnabled(this)) {
            	startActivity(NotificationResources.createIntent(this, -47));
            } else {
                AppState.getInstance();
                if (!"".isEmpty()) {
                    final UpdateStatusMonitor monitor = UpdateStatusMonitor.getInstance();

                    final ElapsedPeriod status = monitor.getStatus();
                    // A purchase is treated as needed in exactly four period categories: THIRD,
                    // FOURTH, FIFTH and SEVENTH.
                    final boolean nextPurchaseRequired =
                            (status.periodDays == ElapsedPeriod.Category.SEVENTH) || (status.periodDays == ElapsedPeriod.Category.THIRD)
                                    || (status.periodDays == ElapsedPeriod.Category.FOURTH) || (status.periodDays == ElapsedPeriod.Category.FIFTH);
                    if (nextPurchaseRequired) {
                        final Date shownDate = ApplicationSettings.getInstance().getDate(ApplicationSettings.Key.EXPIRED_DIALOG_LAST_SHOWN_DATE);
                        final ClockOffset clockOffset = ClockOffset.getInstance();
                        // When offsetMillis differs from -1000L, that value is used as the current
                        // time; otherwise TimeSync supplies it.
                        final Date now = clockOffset.offsetMillis != -1000L
                                ? new Date(clockOffset.offsetMillis)
                                : TimeSync.getInstance(this).now();
                        // A null or EPOCH date, or a date on another day, triggers the navigation
                        // and stores now. Example: if it was last shown yesterday, it navigates
                        // and records today; a second resume today falls through to the
                        // rate-and-review check.
                        if (shownDate == null || ApplicationSettings.EPOCH.equals(shownDate)
                                || !DateTimeUtils.isSameDay(now, shownDate)) {//only run once per day
                            PageNavigator navigator = pageNavigator;
                            AppState.getInstance();
                            navigator.navigateTo(AppState.isFeatureAllowed(status, monitor.getServiceState())
                                    ? PageType.SUBSCRIBE : PageType.HOME);
                            ApplicationSettings.getInstance().setDate(ApplicationSettings.Key.EXPIRED_DIALOG_LAST_SHOWN_DATE, now);
                            break startupChecks;
                        }
                    }
                }
                FeatureSettings.getInstance();
                final boolean isAntiTheftType;
                // The rate-and-review prompt is only considered when parental control is not
                // enabled.
                if (!FeatureType.PARENTAL_CONTROL.isEnabled(this)) {
                    AppState.getInstance();
                    isAntiTheftType = true;
                } else {
                    isAntiTheftType = false;
                }
                if (isAntiTheftType && RateAndReviewRequestManager.shouldShowRequest()) {
                    BaseDialog dialog = new RateAndReviewRequestDialogFragment();
                    dialog.dismissedFlag = true;
                    dialog.show(getFragmentController(), null);
                }
            }
        }
        // getISO3Language can throw MissingResourceException, and "" is used then. language starts
        // null, so the first resume always clears the title size cache.
        String lang;
        try {
            lang = Locale.getDefault().getISO3Language();
        } catch (MissingResourceException e) {
            lang = "";
        }
        if (!lang.equals(language)) {
            language = lang;
            FeatureViewTitleTextSizeSetter.clearCache();
        }

        // Push messages reach pushMessageProcessor only between this call and onPause.
        FeatureSettings.getInstance().registerReceiver(this,pushMessageProcessor, ReceiverPriority.PUSH_FOREGROUND);
        // A new filter is built each resume. Its non-null value tells onPause that
        // connectivityReceiver is registered.
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectivityFilter);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        if (handler != null)
            handler.sendEmptyMessage(MSG_ON_PAUSE_IMPL);
        FeatureSettings.getInstance().getScanStateHandler().setMainActivity(true, this);
    }

    @Override
    protected final void onResumeFragments() {
        super.onResumeFragments();
        if (pendingPage != null) {
            pageNavigator.navigateTo(pendingPage);
            pendingPage = null;
        }
        // The view is refreshed only when the current fragment reports ready, but the flag is
        // cleared either way.
        if (needsAntiVirusRefresh) {
            BaseFragment current = pageNavigator.currentFragment;
            if (current != null && current.isReady()) {
                UiHelper.refreshFeatureView(current);
            }
            needsAntiVirusRefresh = false;
        }
    }

    @Override
    public void onBackPressed() {
        if (pageNavigator.currentPageType != PageType.HOME) {
            pageNavigator.navigateTo(PageType.HOME);
        } else try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.getMessage();
        }
    }

    @Override
    public void onPause() {
        new StringBuilder("onPause() ").append(this);
        paused = true;
        // Remembering the current page makes onResumeFragments navigate to it again, and gives
        // onSaveInstanceState something to store.
        if (pageNavigator != null) pendingPage = pageNavigator.currentPageType;
        ApplicationSettingsNotifier.getInstance().removeListener(this);
        AntiTheftManager.getInstance().getRemoteCommandHandler().removeListener(this);
        SettingsNotifier.init();
        SettingsNotifier.getInstance().removeListener(this);
        FeatureSettings.getInstance().unregisterReceiver(this,ReceiverPriority.PUSH_FOREGROUND);

        // Unregisters only what onResume registered in this cycle, then marks it unregistered.
        if (connectivityFilter != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityFilter = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Dropping every queued message keeps handleMessage from running after the activity is
        // destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        FeatureSettings.getInstance().getScanStateHandler().setMainActivity(false, this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        // The current fragment gets restoreDialog called on it when it is a BaseFeatureView,
        // before state is saved.
        BaseFragment curFrag = pageNavigator.currentFragment;

        if (curFrag != null && BaseFeatureView.class.isAssignableFrom(curFrag.getClass())) {
            ((BaseFeatureView) curFrag).restoreDialog();
        }
        super.onSaveInstanceState(out);

        // pendingPage was filled in onPause, so this normally stores the page on screen. HOME is
        // stored when it is null.
        out.putInt(curPageKey, pendingPage == null ? PageType.HOME.ordinal() : pendingPage.ordinal());
        out.putBundle(argumentsKey, fragmentArguments);
    }

    /**
     * The anti-virus entry is NONE only when anti-virus is enabled, nothing is infected, no scan
     * has started and stopped, and data usage is allowed. Example: enabled and clean, but the
     * scan-started flag is set with no active scan, gives MEDIUM.
     */
    private void refreshAntiVirusWarning() {
        final boolean isInfected = ApplicationSettings.getInstance().isInfected();
        boolean startedAndStopped = !FeatureSettings.getInstance().getScanStateHandler().isScanActive() && ApplicationSettings.getInstance().isScanStarted();
        // The second argument is true unless AV_DATA_USAGE equals 1.
        final boolean areAllScansAllowed = PlatformUtils.isDataUsageAllowed(this, (ApplicationSettings.getInstance().getInteger(ApplicationSettings.Key.AV_DATA_USAGE) != 1));
        final PageWarningLevel warning = FeatureType.ANTI_VIRUS.isEnabled(this) && !isInfected && !startedAndStopped && areAllScansAllowed
                ? PageWarningLevel.NONE : PageWarningLevel.MEDIUM;
        pageNavigator.setPageWarningLevel(PageType.ANTI_VIRUS, warning);
    }

    // observer methods

    @Override
    public final void onSettingChanged(ApplicationSettings.Key key) {
        // Four keys trigger a warning refresh, and GCM_CLIENT_ID triggers a status re-check; all
        // other keys are ignored.
        switch (key) {
            case INFECTION_STATUS:
            case VIRUS_SCAN_UPON_STORAGE_MOUNTED:
            case ENABLE_BROWSING_PROTECTION:
            case AV_DATA_USAGE:
                handler.sendEmptyMessage(MSG_ON_PAUSE_IMPL);
                break;
            case GCM_CLIENT_ID:
                handler.sendEmptyMessage(MSG_UPDATE_HOME);
                break;
        }
    }

    @Override
    public final void onRecordChanged(AntiTheftSettings.Column key) {
        // Only the remote anti-theft switch affects the drawer warnings.
        switch (key) {
            case ENABLE_REMOTE_ANTITHEFT:
                handler.sendEmptyMessage(MSG_ON_PAUSE_IMPL);
                break;
        }
    }

    @Override
    public final void onSettingChanged(SettingChangeEvent event) {
        // Parental control toggling changes the safe browser and anti-theft warnings, so they are
        // recomputed.
        if (event.setting == ParentalControlDb.Setting.PARENTAL_CONTROL_ENABLED) {
            handler.sendEmptyMessage(MSG_ON_PAUSE_IMPL);
        }
    }

    @Override
    public final void onStatusChanged(ServiceState serviceState, ElapsedPeriod period) {
        if (paused) {
            pendingPage = PageType.HOME;
            return;
        }

        super.onStatusChanged(serviceState, period);

        if (!PageNavigator.isPageEnabled(this, pageNavigator.currentPageType, true))
            pageNavigator.navigateTo(PageType.HOME);
    }

    /**
     * MSG_ON_PAUSE_IMPL triggers the drawer warning refresh; the other constants map one-to-one to
     * the handleMessage cases.
     */
    private static final int MSG_ON_PAUSE_IMPL = 7000;
    private static final int MSG_UI_SCANNING_COMPLETED = 7003;
    private static final int MSG_CONNECTION_STATE_CHANGED = 7004;
    private static final int MSG_SHOW_PURCHASE_SUCCESS_DIALOG = 7005;
    private static final int MSG_START_UPDATE_HELPER = 7006;
    private static final int MSG_UPDATE_HOME = 7010;
    private static final int MSG_PUSH_NOTIFICATION = 7011;

    @SuppressLint("DefaultLocale")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_HOME:
                onStatusChanged(null, null);
                return true;
            case MSG_ON_PAUSE_IMPL:
                // Skipped while paused; onPostResume queues it again after the next resume.
                if (!paused) {
                    final boolean browsingEnabled = FeatureType.BROWSING_PROTECTION.isEnabled(MainActivity.this)
                            || FeatureType.PARENTAL_CONTROL.isEnabled(MainActivity.this);
                    // Safe browser shows MEDIUM when neither browsing protection nor parental
                    // control is enabled, or when SafeBrowserFragment reports a warning.
                    final PageWarningLevel warningSb = (!browsingEnabled || SafeBrowserFragment.hasWarning(this))
                            ? PageWarningLevel.MEDIUM
                            : PageWarningLevel.NONE;
                    pageNavigator.setPageWarningLevel(PageType.SAFE_BROWSER, warningSb);
                    // tells the anti virus drawer entry to become red if necessary
                    refreshAntiVirusWarning();
                    getResources();
                    final AntiTheftManager antiTheftManager = AntiTheftManager.getInstance();
                    final boolean showWarionTransp;
                    // Anti-theft shows NONE only when Finder is unavailable, anti-theft is
                    // enabled, and the device is activated, has an activation code or is
                    // SMS-verified. Example: with Finder available, the entry always shows MEDIUM.
                    if (!FeatureType.FINDER.isAvailable(antiTheftManager.app)
                            && FeatureType.ANTI_THEFT.isEnabled(antiTheftManager.app)) {
                        AppState.getInstance();
                        showWarionTransp = AppState.isActivated()
                                || !TextUtils.isEmpty(ApplicationSettings.getInstance().getString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE))
                                || SmsStateKeeper.getInstance().isSmsVerified(antiTheftManager.app);
                    } else {
                        showWarionTransp = false;
                    }
                    pageNavigator.setPageWarningLevel(PageType.ANTI_THEFT, showWarionTransp ? PageWarningLevel.NONE : PageWarningLevel.MEDIUM);
                    // Finder shows MEDIUM whenever device admin is not enabled.
                    boolean showWarionFtr = !DeviceAdminManager.getInstance().isEnabled();
                    pageNavigator.setPageWarningLevel(PageType.FINDER, showWarionFtr ? PageWarningLevel.MEDIUM : PageWarningLevel.NONE);
                }
                return true;
            case MSG_UI_SCANNING_COMPLETED:
                if (FeatureSettings.getInstance().getScanStateHandler().hookToCurrentScan2())
                    FeatureSettings.getInstance().getScanStateHandler().goToNextFragment2();
                // After the scan handler reacts, the warnings are refreshed, because the scan
                // state feeds the anti-virus entry.
                if (!paused)
                    handler.sendEmptyMessage(MSG_ON_PAUSE_IMPL);
                return true;
            case MSG_CONNECTION_STATE_CHANGED:
                if (!paused) {
                    // The anti-virus page takes whatever fragment class the scan handler now
                    // reports. The page is re-shown only when it is on screen, and its warning is
                    // recomputed either way.
                    final Class cls = FeatureSettings.getInstance().getScanStateHandler().getFragmentClass();
                    final PageNavigator navigator = pageNavigator;
                    final PageType type = PageType.ANTI_VIRUS;
                    final PageNavigator.PageItem item = navigator.pageItems.get(type);
                    item.fragmentClass = cls;
                    if (navigator.currentPageType == type)
                        navigator.showFragment(item.fragmentClass);
                    refreshAntiVirusWarning();
                }
                return true;
            case MSG_SHOW_PURCHASE_SUCCESS_DIALOG:
                // Request code 0 differs from the billing code 12345, so this activity's result
                // goes to the current fragment in onActivityResult.
                Intent intent = new Intent(this, UpdateHelperActivity.class);
                intent.putExtra("updatehelper.starting_dialog_code", 3);
                startActivityForResult(intent, 0);
                return true;
            case MSG_START_UPDATE_HELPER:
                // The null check and reset make each forwarded intent start at most once.
                if (updateHelperIntent != null) {
                    startActivity(updateHelperIntent);
                    updateHelperIntent = null;
                }
                return true;
            case MSG_PUSH_NOTIFICATION:
                PushNotificationMessage notificationMessage = (PushNotificationMessage)msg.obj;
                // newInstance may return null, and then nothing is shown.
                BaseDialog dialog = PushNotificationDialog.newInstance(notificationMessage);
                if(dialog!=null) {
                    dialog.dismissedFlag = true;
                    dialog.show(getFragmentController(), null);
                }
                return true;
        }
        return false;
    }

    /**
     * Rebuilds a notification from the push bundle, using "" for every missing field. It posts the
     * result to the handler so the dialog is shown in handleMessage. It reports the push as
     * handled even when the URL fails to parse and nothing is posted.
     */
    private final PushMessageProcessor pushMessageProcessor = new PushMessageProcessor() {
        @Override
        public final boolean onPushMessage(Bundle bundle) {
            try{
                String url =  bundle.getString("pns_message_button_url","");
                URI uri = new URI(url);
                String typeId = bundle.getString("pns_message_type_id","");
                String title =  bundle.getString("pns_message_title","");
                String body =  bundle.getString("pns_message_body","");
                String btnTitle =  bundle.getString("pns_message_button_title","");
                PushNotificationMessage notifyMsg = new PushNotificationMessage(typeId, title, body, btnTitle, uri);
                Message msg = handler.obtainMessage(MSG_PUSH_NOTIFICATION, notifyMsg);
                handler.sendMessage(msg);
            } catch(URISyntaxException e) {
                // a malformed button URL drops the notification
            }

            return true;// this notification is fully handled
        }
    };

    /**
     * Listens only while registered between onResume and onPause. It forwards connectivity changes
     * so the anti-virus page can swap its fragment.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                handler.sendEmptyMessage(MSG_CONNECTION_STATE_CHANGED);
            }
        }
    };


    @Override
    @SuppressLint("DefaultLocale")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass on the activity result to the billing helper first
        IabActivityHelper helper = iabHelper;
        boolean handled;
        if (UiHelper.hasInAppPurchaseOption(getResources()) && helper.hasBillingFragment(getFragmentController())) {
            BillingFragment billing = helper.billingFragment;
            handled = requestCode != 12345 ? false
                    : billing.helper == null ? false
                    : billing.state != BillingFragment.State.PURCHASING ? true
                    : billing.helper.handleActivityResult(requestCode, resultCode, data);
        } else {
            new StringBuilder("onPurchaseActivityResult() fails, mIabUiHelper=").append(helper.billingFragment);
            handled = false;
        }
        if (!handled) {
            // not handled by billing, so hand it to the current page
            pageNavigator.currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onSetupFinished() {
        IabActivityHelper helper = iabHelper;
        if (UiHelper.hasInAppPurchaseOption(getResources())) {
            FragmentControllerImpl fragments = getFragmentController();
            helper.billingFragment = (BillingFragment) fragments.findFragmentByTag(BillingFragment.class.getSimpleName());
            if (helper.billingFragment == null) {
                String serverUrl = getString(R.string.IAB_VALIDATION_SERVER_URL);
                getResources();
                helper.billingFragment = BillingFragment.newInstance(serverUrl, getString(R.string.IAB_VALIDATION_SERVER_APP_ID),
                        BillingUIObserver.class, ApplicationSettings.getInstance().getString(ApplicationSettings.Key.SAFE_USER_UUID));
                fragments.beginTransaction().add(helper.billingFragment, BillingFragment.class.getSimpleName()).commit();
            }
        }
    }

    @Override
    public final void onUpgradeAvailable(UpgradeFragment fragment) {
        IabActivityHelper helper = iabHelper;
        if (UiHelper.hasInAppPurchaseOption(getResources()) && helper.hasBillingFragment(getFragmentController())) {
            UpdateStatusMonitor monitor = UpdateStatusMonitor.getInstance();
            ServiceState state = monitor.getServiceState();
            boolean subscriptionValid = UiHelper.isInAppPurchaseAvailable(monitor.getStatus(), null, state, 14);
            String productId = IabActivityHelper.buildLicensePayload(this);
            BillingFragment billing = helper.billingFragment;
            boolean purchaseEnabled = !subscriptionValid;
            if (billing.helper != null) {
                billing.helper.purchaseEnabled = purchaseEnabled;
            }
            helper.billingFragment.onPayloadLoaded(productId);
            if (fragment != null) {
                fragment.onPurchaseOperationStarted();
            }
        }
    }

    @Override
    public final void onSetupFailed() {
        IabActivityHelper helper = iabHelper;
        FragmentManager fragments = getFragmentController();
        if (UiHelper.hasInAppPurchaseOption(getResources()) && helper.hasBillingFragment(fragments)) {
            AppDialog.dismissDialog("iab_dialog_purchase", this);
            new StringBuilder("dispose(), mIabUiHelper fragment: ").append(helper.billingFragment);
            if (helper.billingFragment.isAttached()) {
                fragments.beginTransaction().remove(helper.billingFragment).commitAllowingStateLoss();
            }
            BillingFragment billing = helper.billingFragment;
            if (billing.helper != null) {
                AppLog connection = billing.helper;
                if (connection.serviceConnection != null) {
                    if (connection.context != null && connection.bound) {
                        connection.context.unbindService(connection.serviceConnection);
                    }
                    connection.bound = false;
                    connection.serviceConnection = null;
                    connection.service = null;
                }
                billing.helper = null;
                billing.state = BillingFragment.State.IDLE;
            }
            helper.billingFragment = null;
            return;
        }
        new StringBuilder("dispose() fails, mIabUiHelper=").append(helper.billingFragment);
    }

    // end of IIabWrapper

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        // When the drawer toggle handles the item, it counts as consumed and super is not called.
        if (drawerToggle != null && !drawerToggle.onOptionsItemSelected(item)) {
            // Reached only when a toggle exists and did not consume the item. The home icon then
            // acts like back to HOME.
            switch(item.getItemId()) {
                case android.R.id.home:
                    if(pageNavigator.currentPageType != PageType.HOME)
                        pageNavigator.navigateTo(PageType.HOME);
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        // Returns true when the toggle consumed the item, and uses the default handling when there
        // is no toggle.
        return drawerToggle != null || super.onOptionsItemSelected(item);
    }

}
