/*
 * Drives the home screen: a device status banner with icon and text, subscription and last-update
 * lines, a sign-in section, a navigation grid and a pull-to-refresh container that starts the
 * update screen. Settings, anti-theft and update-status callbacks do not touch views directly;
 * each posts a message code, and handleMessage performs the matching refresh. Listeners are added
 * in onResume and removed in onPause, and onResume also refreshes everything once. The banner is
 * chosen by walking the DeviceStatusHandler list in priority order; the first handler that applies
 * draws the banner and is kept to handle taps on it.
 */
package com.telteno.ms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettingsNotifier;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.pagenavigation.GridItemView;
import com.telteno.ms.ui.pagenavigation.IPageNavigator;
import com.telteno.ms.ui.pagenavigation.NavigationGridManager;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.core.AdView;
import app.core.AndroidVersion;
import app.core.AntiTheftManager;
import app.core.AntiTheftSettings;
import app.core.AppState;
import app.core.FeatureType;
import app.core.ElapsedPeriod;
import app.core.FeatureSettings;
import app.core.InfectionMonitor;
import app.core.NotificationHelper;
import app.core.NotificationResources;
import app.core.FeatureType;
import app.core.FeatureType;
import app.core.UpdateStatusMonitor;

public class HomeFragment extends BaseFeatureView implements View.OnClickListener,
        ApplicationSettingsNotifier.OnSettingsChangedListener, AntiTheftSettings.Listener,
        UpdateStatusMonitor.StatusListener, AdView.OnRefreshListener {
    private final String tag = "HomeFragment";

    /**
     * Handler picked by the last updateDeviceStatus call, or null when none applied; onClick uses
     * it for taps on the banner.
     */
    private DeviceStatusHandler statusHandler;
    /**
     * Filled in onAttach in the priority order that updateDeviceStatus walks.
     */
    private ArrayList statusHandlers;
    /**
     * Set in onAttach, which runs before onCreateView, where it is needed to build the grid
     * manager.
     */
    private MainActivity mainActivity;
    private AdView swipeContainer;

    @Override String getStatePrefix() { return tag; }

    // For handling device status light and text
    private View deviceStatusView;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView updateStatusText;
    private TextView subscriptionStatusText;

    private Button loginSafeButton;
    private NavigationGridManager navigationGridManager;

    /**
     * Result code of the last update run, kept across recreation through the saved state and read
     * by createDialog to pick the error text; 142 is the value it is reset to once no error dialog
     * needs it.
     */
    private final String  updateResultKey = "homefragment.update_result";
    private int   updateResult            = 142;

    /** @see Fragment#onCreateView */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.view_home, container, false);
        UiHelper.readTag(fragmentView);

        deviceStatusView = fragmentView.findViewById(R.id.deviceStatus);

        swipeContainer = (AdView) fragmentView.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);

        // Bundle.getInt yields 0 if the key is absent; onSaveInstanceState always writes it, so a
        // restored state carries the saved value.
        if (savedInstanceState != null) {
            updateResult = savedInstanceState.getInt(updateResultKey);
        }

        final ImageView deviceStatusBackground = (ImageView) fragmentView
                .findViewById(R.id.deviceStatusBackground);

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) deviceStatusBackground
                .getLayoutParams();
        final HomeFragment fragment = this;
        // The background height depends on the banner's measured height, which is only known after
        // layout. The listener stays registered while the activity is missing or the fragment is
        // not ready, and removes itself after its first real run. For example, a 120 px banner
        // with a 16 px top margin and an 8 px group margin gives a 144 px background.
        deviceStatusView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        if (fragment.getActivity() == null || !fragment.isReady()) {
                            return;
                        }
                        deviceStatusView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        Resources r = fragment.getResources();
                        final int topMargin = r
                                .getDimensionPixelSize(R.dimen.feature_view_margin_top);
                        final int margin = r
                                .getDimensionPixelSize(R.dimen.feature_view_vertical_group_margin);
                        layoutParams.height = deviceStatusView.getMeasuredHeight() + topMargin + margin;
                        deviceStatusBackground.setLayoutParams(layoutParams);
                    }
                });

        statusIcon = (ImageView) fragmentView.findViewById(R.id.imageStatusIcon);
        statusText = (TextView) fragmentView.findViewById(R.id.textDeviceStatus);
        deviceStatusView.setOnClickListener(this);

        subscriptionStatusText = (TextView) fragmentView.findViewById(R.id.textSubscriptionStatus);
        updateStatusText = (TextView) fragmentView.findViewById(R.id.textUpdateStatus);

        TextView loginSafeInfo = (TextView) fragmentView.findViewById(R.id.textLoginSafeInfo);
        loginSafeInfo.setText(getString(R.string.SAFE_LOGIN_REQUEST,
                getString(R.string.SAFE_SERVICE_NAME)));
        loginSafeButton = (Button) fragmentView.findViewById(R.id.buttonLoginSafe);
        loginSafeButton.setOnClickListener(this);

        final ViewGroup gridLayout = (ViewGroup) fragmentView.findViewById(R.id.navigationGrid);
        navigationGridManager = new NavigationGridManager(mainActivity, mainActivity.pageNavigator,
                gridLayout);

        // From API level 23, both the device image and the status icon stop adjusting their bounds
        // to the drawable's aspect ratio.
        if (AndroidVersion.getSdkInt() >= 23) {
            ((ImageView) fragmentView.findViewById(R.id.imageDevice)).setAdjustViewBounds(false);
            statusIcon.setAdjustViewBounds(false);
        }

        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mainActivity = (MainActivity) activity;
        // Order is priority: the first handler whose isApplicable returns true wins, and NORMAL
        // comes last so its green banner is only drawn when none of the others has drawn its own.
        statusHandlers = new ArrayList<DeviceStatusHandler>();
        statusHandlers.add(DeviceStatusHandler.EXPIRED);
        statusHandlers.add(DeviceStatusHandler.ANTIVIRUS);
        statusHandlers.add(DeviceStatusHandler.SAFE_BROWSER);
        statusHandlers.add(DeviceStatusHandler.NORMAL);
    }

    @Override
    public void onSettingChanged(ApplicationSettings.Key key) {
        switch (key) {
        case SAFE_ACTIVATION_CODE:
        case INFECTION_STATUS:
        case VIRUS_SCAN_UPON_STORAGE_MOUNTED:
        case ENABLE_BROWSING_PROTECTION:
            handler.sendEmptyMessage(UPDATE_DEVICE_STATUS);
            break;
        case LAST_UPDATE_DATE:
            handler.sendEmptyMessage(UPDATE_LAST_UPDATE_TEXT);
            break;
        default:
            break;
        }
    }

    @Override
    public void onRecordChanged(AntiTheftSettings.Column column) {
        switch (column) {
        case ENABLE_REMOTE_ANTITHEFT:
            handler.sendEmptyMessage(UPDATE_DEVICE_STATUS);
            break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(updateResultKey, updateResult);
    }

    /** @see Fragment#onActivityResult */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 87, the code used by onResume and onRefresh, is handled: the refresh
        // spinner stops, the result is stored for a possible error dialog, and the result code
        // travels to handleMessage as arg2.
        if (requestCode == 87) {
            swipeContainer.setRefreshing(false);
            updateResult = resultCode;
            Message msg = handler.obtainMessage(onUpdateHelperResultFinished, requestCode, resultCode);
            handler.sendMessage(msg);
        }
    }

    /** @see Fragment#onResume */
    @Override
    public void onResume() {
        super.onResume();
        // Listeners added here are removed again in onPause, so these three sources send no
        // callbacks while the fragment is paused; the update calls below catch up on anything
        // missed.
        ApplicationSettingsNotifier.getInstance().addListener(this);
        AntiTheftManager.getInstance().getRemoteCommandHandler().addListener(this);
        UpdateStatusMonitor.getInstance().addListener(this);
        FeatureViewTitleTextSizeSetter.applyStatusStyle(statusText);
        updateDeviceStatus();
        updateLastUpdateText();
        setupScanProgress();

        Intent intent = getActivity().getIntent();
        // The extra is removed and the intent stored back on the activity so that later resumes do
        // not start the update screen again.
        if (intent.getBooleanExtra("intent_UpdaterParameterIsSWUpdate", false)) {
            intent.removeExtra("intent_UpdaterParameterIsSWUpdate");
            getActivity().setIntent(intent);
            Intent startUpdateIntent = new Intent(mainActivity, UpdateHelperActivity.class);
            startUpdateIntent.putExtra("updatehelper.subscription_force_fullscreen", false);
            startActivityForResult(startUpdateIntent, 87);
        }
    }

    /**
     * Rebuilds the grid, then hands the anti-virus item's progress bar to the shared scan progress
     * handler through a weak reference, so the handler does not keep the view alive; nothing is
     * done before onCreateView has created the grid manager, or when the grid has no anti-virus
     * item.
     */
    private void setupScanProgress() {
        if (navigationGridManager == null) {
            return;
        }
        navigationGridManager.populateGrid();

        GridItemView item = (GridItemView) navigationGridManager
                .getViewByPageType(IPageNavigator.PageType.ANTI_VIRUS);
        if (item != null) {
            ProgressBar progressBar = (ProgressBar) item.findViewById(R.id.gridItemProgressBar);
            progressBar
                    .setProgressDrawable(new com.telteno.ms.ui.ScanProgressDrawable(getResources()));
            ScanProgressHandler progressHandler = FeatureSettings.getInstance()
                    .getScanStateHandler().progressHandler;
            progressHandler.view = new WeakReference<View>(progressBar);
            progressHandler.refresh();
        }
    }

    @Override
    public void onPause() {
        UpdateStatusMonitor.getInstance().removeListener(this);
        ApplicationSettingsNotifier.getInstance().removeListener(this);
        AntiTheftManager.getInstance().getRemoteCommandHandler().removeListener(this);

        // Replacing the reference with an empty one detaches the progress bar before the fragment
        // is paused, mirroring setupScanProgress.
        ScanProgressHandler progressHandler = FeatureSettings.getInstance().getScanStateHandler().progressHandler;
        progressHandler.view = new WeakReference<View>(null);
        progressHandler.refresh();

        super.onPause();
    }

    /**
     * Refreshes the subscription line and the sign-in section, then picks statusHandler by asking
     * each handler in order. Since NORMAL always returns false, a healthy device shows the green
     * banner but leaves statusHandler null, and taps on the banner do nothing.
     */
    private void updateDeviceStatus() {
        if (getActivity() == null) {
            return;
        }
        SubscriptionStatusInfoProvider info = new SubscriptionStatusInfoProvider(getActivity(),
                SubscriptionStatusInfoProvider.SubscriptionStatusClient.HOME_VIEW);
        subscriptionStatusText.setText(info.statusText);
        UiHelper.setupStatusText(subscriptionStatusText);
        subscriptionStatusText.setCompoundDrawablesWithIntrinsicBounds(info.statusIcon, 0, 0, 0);

        updateSafeSectionVisibility();

        statusHandler = null;
        for (int i = 0; i < statusHandlers.size(); i++) {
            if (((DeviceStatusHandler) statusHandlers.get(i)).isApplicable(this)) {
                statusHandler = (DeviceStatusHandler) statusHandlers.get(i);
                break;
            }
        }
    }

    private void updateSafeSectionVisibility() {
        AppState.getInstance();
        View safeSectionContainer = getActivity().findViewById(R.id.layoutSectionSafe);
        // Logged in means the app is locked or an activation code is stored. Traced cases: logged
        // in with a home URL and locked leaves the visibility unchanged; logged in with a home URL
        // but unlocked, or logged in without one, hides the section; not logged in sets it from
        // safePluginForHomeViewFound.
        boolean loggedIn = AppState.isLocked() ||
            !TextUtils.isEmpty(ApplicationSettings.getInstance().getString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE));

        boolean safePluginFound = !TextUtils.isEmpty(getString(R.string.SAFE_HOME_URL));

        // Always false: the section is never shown when not logged in
        final boolean safePluginForHomeViewFound = !"".isEmpty();

        if (loggedIn) {
            if (safePluginFound) {
                if (!AppState.isLocked()) {
                    safeSectionContainer.setVisibility(View.GONE);
                }
            } else {
                safeSectionContainer.setVisibility(View.GONE);
            }
        } else {
            if (safePluginForHomeViewFound) {
                safeSectionContainer.setVisibility(View.VISIBLE);
            } else {
                safeSectionContainer.setVisibility(View.GONE);
            }
        }
    }

    private void updateLastUpdateText() {
        Date lastUpdateDate = ApplicationSettings.getInstance().getLastUpdateDate();

        UiHelper.setupStatusText(updateStatusText);
        // A missing date and the EPOCH value are both shown as never with a red icon; any other
        // date is formatted date-only in the default locale, with a green icon.
        if (lastUpdateDate == null || ApplicationSettings.EPOCH.equals(lastUpdateDate)) {
            updateStatusText.setText(String.format(getString(R.string.LAST_UPDATE_CHECK),
                    getString(R.string.NEVER)));
            updateStatusText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_status_small_outline_red, 0, 0, 0);
        } else {
            DateFormat df = DateFormat.getDateInstance();
            String dateStr = df.format(lastUpdateDate);
            updateStatusText.setText(String.format(getString(R.string.LAST_UPDATE_CHECK), dateStr));
            updateStatusText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_status_small_outline_green, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the banner acts only when updateDeviceStatus has found an applicable handler.
        if (view.getId() == loginSafeButton.getId()) {
            startSafeHomeFlow();
        } else if (view.getId() == deviceStatusView.getId() && statusHandler != null) {
            statusHandler.onActivate(this);
        }
    }

    @Override
    public void onStatusChanged(ServiceState serviceState, ElapsedPeriod status) {
        // An update-status change can alter both the banner and the scan progress, so both are
        // refreshed.
        handler.sendEmptyMessage(UPDATE_LICENSE_AND_SCAN_STATUS);
    }

    /**
     * Message codes for handleMessage; a code that matched one the superclass handles would be
     * consumed here and never reach it.
     */
    private final static int UPDATE_DEVICE_STATUS          = 0x27;
    private final static int UPDATE_LAST_UPDATE_TEXT       = 0x28;
    private final static int UPDATE_LICENSE_AND_SCAN_STATUS= 0x29;
    private final static int onUpdateHelperResultFinished    = 0x2a;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case onUpdateHelperResultFinished:
            // arg2 carries the result code set in onActivityResult. Results -1 and 1 report
            // success and record a successful manual update event, 10 reports that an update is
            // still running, 0 and 11 to 13 are silent, and any other code opens the error dialog
            // and records a failed event.
            int result = msg.arg2;
            switch (result) {
            case -1:
            case 1:
                UiHelper.showToastMessage(getActivity(), R.string.SOFTWARE_UPDATE_COMPLETE);
                TrackingHelper.getInstance().trackEvent(6, "manual", true);
                break;

            case 10:
                Toast.makeText(mainActivity, R.string.UPDATE_IS_ONGOING, Toast.LENGTH_LONG).show();
                break;

            case 0:
            case 11:
            case 12:
            case 13:
                // Nothing to report for these results.
                break;

            default:
                showDialog("updates.update_error", false);
                TrackingHelper.getInstance().trackEvent(6, "manual", false);
                break;
            }
            // The stored result is reset unless a dialog is open, so an open error dialog can
            // still rebuild its message from it in createDialog.
            if (currentDialog == null) {
                updateResult = 142;
            }

            break;
        case UPDATE_DEVICE_STATUS:
            updateDeviceStatus();
            break;
        case UPDATE_LAST_UPDATE_TEXT:
            updateLastUpdateText();
            break;
        case UPDATE_LICENSE_AND_SCAN_STATUS:
            updateDeviceStatus();
            setupScanProgress();
            break;
        default:
            // Any other code goes to the superclass, whose return value is passed through.
            return super.handleMessage(msg);
        }

        return true;
    }

    @Override
    public void onRefresh() {
        // Pulling to refresh starts the update screen the same way onResume does, so its result
        // returns through onActivityResult with code 87.
        Intent startUpdateIntent = new Intent(mainActivity, UpdateHelperActivity.class);
        startUpdateIntent.putExtra("updatehelper.subscription_force_fullscreen", false);
        startActivityForResult(startUpdateIntent, 87);
    }

    @Override
    protected String createDialog(final String tag) {
        if ("updates.update_error".equals(tag)) {
            // The error dialog's content is chosen from updateResult, which is why that value is
            // kept until a button on the dialog is pressed.
            return UiHelper.showErrorMessageForCode(updateResult, this, mainActivity, "updates.update_error");
        }
        return super.createDialog(tag);
    }

    @Override
    public void onButtonResult(int resultCode, String dialogTag) {
        super.onButtonResult(resultCode, dialogTag);
        if ("updates.update_error".equals(dialogTag)) {
            // Once the user answers the error dialog, the stored result is no longer needed and is
            // reset.
            updateResult = 142;
            return;
        }
    }

    private enum DeviceStatus {GREEN, YELLOW, RED};

    /**
     * Each handler's isApplicable both tests its condition and, when it applies, writes the banner
     * icon and text, so calling it has side effects; onActivate runs when the banner is tapped and
     * does nothing unless overridden.
     */
    private enum DeviceStatusHandler {
        EXPIRED {
            // These fields belong to the single EXPIRED constant, so they are shared by every
            // HomeFragment instance; isApplicable clears and recomputes them on each call.
            IPageNavigator.PageType targetPage;
            boolean  launchRequested;

            @Override
            boolean isApplicable(HomeFragment view) {
                targetPage = null;
                launchRequested = false;
                Context context = view.getActivity();
                ElapsedPeriod status = UpdateStatusMonitor.getInstance().getStatus();
                // Applies when no days remain on the period or its category is FIFTH, SIXTH or
                // SEVENTH; SEVENTH gets a yellow icon and the others a red one, all with the same
                // expired text.
                if (status.elapsedDays() <= 0 || status.periodDays == ElapsedPeriod.Category.FIFTH
                        || status.periodDays == ElapsedPeriod.Category.SIXTH
                        || status.periodDays == ElapsedPeriod.Category.SEVENTH) {

                    AppState.getInstance();
                    String subscriptionStatus = context
                            .getString(R.string.SUBSCRIPTION_EXPIRED);

                    if (status.periodDays == ElapsedPeriod.Category.SEVENTH) {
                        view.statusIcon.setImageResource(R.drawable.icon_status_yellow);
                        view.statusText.setText(subscriptionStatus);
                    } else {
                        view.statusIcon.setImageResource(R.drawable.icon_status_red);
                        view.statusText.setText(subscriptionStatus);
                    }
                    // When the feature is allowed for this status and service state, a tap opens
                    // the subscribe page; otherwise targetPage stays null.
                    if (AppState.isFeatureAllowed(status, UpdateStatusMonitor.getInstance().getServiceState())) {
                        targetPage = IPageNavigator.PageType.SUBSCRIBE;
                    } else if (!"".isEmpty()) { // Always false placeholder, as in updateSafeSectionVisibility()
                        launchRequested = true;
                    }
                    return true;
                }
                return false;
            }

            @Override
            void onActivate(HomeFragment view) {
                // Navigates to the page set by the last isApplicable call, or else launches the
                // notification intent built for code -20 if a launch was requested.
                if (targetPage != null) {
                    view.mainActivity.pageNavigator.navigateTo(targetPage);
                } else if (launchRequested) {
                    Context context = view.getActivity();
                    context.startActivity(NotificationResources.buildIntent(context, -20));
                }
            }
        },

        ANTIVIRUS {
            @Override
            boolean isApplicable(HomeFragment view) {
                Context context = view.getActivity();
                ApplicationSettings settings = ApplicationSettings.getInstance();
                FeatureType feature = FeatureType.ANTI_VIRUS;

                // The disabled check comes first, so an active but disabled feature shows the
                // services-disabled text even when infections are recorded.
                if (FeatureType.Checker.getInstance().isActive(context, feature) && !feature.isEnabled(context)) {
                    view.statusIcon.setImageResource(R.drawable.icon_status_yellow);
                    view.statusText.setText(context.getString(R.string.HOME_VIEW_STATUS_SERVICES_DISABLED));
                } else if (settings.isInfected()) {
                    view.statusIcon.setImageResource(R.drawable.icon_status_yellow);
                    view.statusText.setText(context.getString(R.string.ANTIVIRUS_INFECTIONS_FOUND));
                    InfectionMonitor monitor = FeatureSettings.getInstance().notifier;
                    // The infected flag can be set while the monitor counts nothing; for example,
                    // with 0 infections and 0 suspicious items the sum is 0 and notification -27
                    // is shown.
                    if (monitor.infectionCount + monitor.suspiciousCount <= 0) {
                        NotificationHelper notificationHelper = new NotificationHelper(context);
                        notificationHelper.showNotification(-27);
                    }
                } else {
                    return false;
                }
                return true;
            }

            @Override
            void onActivate(HomeFragment view) {
                view.mainActivity.pageNavigator.navigateTo(IPageNavigator.PageType.ANTI_VIRUS);
            }
        },

        SAFE_BROWSER {
            @Override
            boolean isApplicable(HomeFragment view) {
                Context context = view.getActivity();
                FeatureType feature = FeatureType.BROWSING_PROTECTION;

                // Applies only when browsing protection is active yet disabled and parental
                // control is not enabled either.
                if (FeatureType.Checker.getInstance().isActive(context, feature) && !feature.isEnabled(context) &&
                   !FeatureType.PARENTAL_CONTROL.isEnabled(context)) {

                    view.statusIcon.setImageResource(R.drawable.icon_status_yellow);
                    view.statusText.setText(context.getString(R.string.HOME_VIEW_STATUS_SERVICES_DISABLED));
                    return true;
                }
                return false;
            }

            @Override
            void onActivate(HomeFragment view) {
                view.mainActivity.pageNavigator.navigateTo(IPageNavigator.PageType.SAFE_BROWSER);
            }
        },

        NORMAL {
            @Override
            boolean isApplicable(HomeFragment view) {
                Context context = view.getActivity();
                // Draws the green protected banner and still returns false, so it is never stored
                // as statusHandler.
                view.statusIcon.setImageResource(R.drawable.icon_status_green);
                view.statusText.setText(context.getString(R.string.HOME_VIEW_STATUS_DEVICE_PROTECTED));
                return false;
            }
        };

        abstract boolean isApplicable(HomeFragment view);

        void onActivate(HomeFragment view) {
            // NOP: should be implemented in derived classes only for those statuses for which open actions are allowed
        }
    }
}
