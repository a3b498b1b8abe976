/*
 * Runs the settings screen: onCreate wires the rows and the data-usage spinner, and
 * refreshSettings redraws every row from ApplicationSettings on resume and whenever the settings
 * notifier reports a relevant key. Clicks and dialog results write settings directly or post
 * message codes to a Handler whose callback, handleMessage, does the multi-step work: the
 * uninstall flow (optional security code, ordered broadcast, then package removal) and the
 * license-key flow (editor dialog, UpdateHelperActivity for result, then a toast or an error
 * dialog). updateResult and relaunchEditor carry state between these steps and are saved across
 * recreation. Pending messages are discarded in onPause.
 */
package com.telteno.ms.ui;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettings.Key;
import com.telteno.ms.settings.ApplicationSettingsNotifier;
import com.telteno.ms.settings.FsmsNotification;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.dialogs.BaseDialog;
import com.telteno.ms.ui.dialogs.EnterSecurityCodeDialog;
import com.telteno.ms.ui.dialogs.SettingsWifiOnlyDialog;

import app.core.AndroidVersion;
import app.core.AppState;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.PackageHelper;
import app.core.ScanJobController;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseFullScreenActivity implements AdapterView.OnItemSelectedListener, BaseDialog.DialogResultListener, View.OnClickListener,
        ApplicationSettingsNotifier.OnSettingsChangedListener, Handler.Callback, FsmsSimpleSwitchItem.OnCheckedChangeListener

{
    /**
     * Bundle key under which onButtonResult passes the entered license key to the
     * MSG_ACTIVATE_PRODUCT branch of handleMessage.
     */
    private final String licenseKeyExtra = "settings.licenseKey";

    /**
     * Created in onCreate with this activity as callback, so every message lands in handleMessage
     * on the thread that ran onCreate; onPause drops anything still queued.
     */
    private Handler entryPointHandler;

    private final int initialState = 1;
    /**
     * Message codes dispatched by handleMessage; any other code makes it return false.
     */
    private static final int MSG_STATE_CHANGED = 1;
    private static final int MSG_START_UNINSTALL = 3;
    private static final int MSG_RUN_UNINSTALL = 4;
    private static final int MSG_START_AUTHENTICATION_HELP = 5;

    private static final int MSG_AUTHENTICATION_FAILED = 6;
    private static final int MSG_OPEN_LICENSE_KEY_EDITOR = 7;
    private static final int MSG_ACTIVATE_PRODUCT = 8;
    private static final int MSG_UPDATE_RESULT = 9;

    // Switches
    private FsmsSimpleSwitchItem notificationsSwitch;

    private FsmsSettingItem appIsSafeItem;
    private FsmsSettingItem unknownWifiItem;
    private FsmsSettingItem trustedBankingItem;
    private FsmsSettingItem browserEnforcementItem;
    private FsmsSettingItem inAppPushItem;
    private FsmsSettingItem statisticsItem;

    private LinearLayout notificationsLayout;
    private TextView uninstallText;

    private Spinner dataUsageSpinner;

    private final ApplicationSettings applicationSettings = ApplicationSettings.getInstance();

    /**
     * Last result code from UpdateHelperActivity, read by resolveDialogTag to rebuild the error
     * dialog; 142 is the value it is reset to once that dialog is handled or when none is showing.
     */
    private int updateResult = 142;

    /**
     * Set when an update result is -19 so that closing the error dialog reopens the license-key
     * editor.
     */
    private boolean relaunchEditor = false;

    private final String updateResultKey = "settingsactivity.update_result";
    private final String relaunchEditorKey = "settingsactivity.relaunch_editor";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_settings);
        setupDataUsageSpinner();

        // Must exist before the do_uninstall check below, which posts to it.
        entryPointHandler = new Handler(this);

        // Setup switches
        notificationsSwitch = (FsmsSimpleSwitchItem) findViewById(R.id.fsmsSwitchNotifications);
        notificationsSwitch.setOnCheckedChangedListener(this);
        notificationsLayout = (LinearLayout)findViewById(R.id.linearLayoutNotifications);

        appIsSafeItem = (FsmsSettingItem) findViewById(R.id.fsmsSettingAppIsSafe);
        appIsSafeItem.setOnClickListener(this);
        unknownWifiItem = (FsmsSettingItem) findViewById(R.id.fsmsSettingUnknownWifi);
        unknownWifiItem.setOnClickListener(this);
        MobileSecurityApplication.getInstance().getResources();
        if(true){
            unknownWifiItem.setVisibility(View.GONE);
        }
        trustedBankingItem = (FsmsSettingItem) findViewById(R.id.fsmsSettingTrustedBanking);
        trustedBankingItem.setOnClickListener(this);
        inAppPushItem = (FsmsSettingItem) findViewById(R.id.fsmsSettingInAppPush);
        inAppPushItem.setOnClickListener(this);
        browserEnforcementItem = (FsmsSettingItem) findViewById(R.id.fsmsSettingBrowserEnforcement);
        browserEnforcementItem.setOnClickListener(this);
        statisticsItem = (FsmsSettingItem) findViewById(R.id.fsmsSettingStatistics);
        if(TrackingHelper.isEnabled()){
            statisticsItem.setOnClickListener(this);
        }
        else{
            findViewById(R.id.linearLayoutStatistics).setVisibility(View.GONE);
        }


        // Animates the parent over 200 ms when refreshSettings shows or hides notificationsLayout.
        LayoutTransition lt = new LayoutTransition();
        lt.setDuration(200);
        ViewGroup parent = (ViewGroup) notificationsLayout.getParent();
        parent.setLayoutTransition(lt);

        {// view initialization

            final boolean shouldShowAccount;

            // The account row is a candidate only when the app is locked or a stored activation
            // code is non-empty.
            if (AppState.getInstance().isLocked()
                    || !TextUtils.isEmpty(ApplicationSettings.getInstance().getString(Key.SAFE_ACTIVATION_CODE))) {
                shouldShowAccount = true;
            }
            else {
                shouldShowAccount = false;
            }

            getResources();
            final boolean isSafeServiceInstalled = !"".isEmpty();

            // When shown, the title is the account pattern filled with the service name, and a tap
            // opens AccountDetailsActivity through onClick.
            if (isSafeServiceInstalled && shouldShowAccount) {
                final String accountTitlePattern = getString(R.string.APP_SETTINGS_ACCOUNT_TITLE);
                ((TextView) findViewById(R.id.textViewAccountTitle)).setText(String.format(accountTitlePattern, getString(R.string.SAFE_SERVICE_NAME)));

                findViewById(R.id.linearLayoutAccount).setOnClickListener(this);
            }
            else {
                findViewById(R.id.linearLayoutAccount).setVisibility(View.GONE);
            }
        }

        final boolean isEnterNewCodeAvailable = UiHelper.hasEnterNewCodeOption(this.getResources());

        if (isEnterNewCodeAvailable) {
            findViewById(R.id.linearLayoutLicenseKey).setOnClickListener(this);
        } else {
            findViewById(R.id.linearLayoutLicenseKey).setVisibility(View.GONE);
        }

        findViewById(R.id.linearLayoutUninstall).setOnClickListener(this);
        uninstallText = (TextView) findViewById(R.id.textUninstall);

        {
            final Intent intent = getIntent();
            // A launch with do_uninstall starts the uninstall flow; the extra is removed and the
            // intent replaced so later getIntent reads in this instance no longer see it.
            if (intent.getBooleanExtra("do_uninstall", false)) {
                intent.removeExtra("do_uninstall");
                setIntent(intent);

                // Posted rather than handled inline, so the flow begins after onCreate has
                // returned.
                entryPointHandler.sendEmptyMessage(MSG_START_UNINSTALL);
            }
        }

        // Restores the license-flow state so a recreated error dialog still shows the right code.
        if (savedInstanceState != null) {
            updateResult = savedInstanceState.getInt(updateResultKey);
            relaunchEditor = savedInstanceState.getBoolean(relaunchEditorKey);
        }
    }

    /**
     * Hides the data-usage row and returns without creating the spinner when anti-virus is
     * unavailable or data usage is unsupported; dataUsageSpinner then stays null.
     */
    private void setupDataUsageSpinner() {

        {
            final boolean isAntiVirusAvailable = FeatureType.ANTI_VIRUS.isAvailable(this);

            if (!isAntiVirusAvailable
                    || !AndroidVersion.isDataUsageSupported(this)) {
                findViewById(R.id.linearLayoutDataUsage).setVisibility(View.GONE);
                return;
            }
        }

        // Each entry's position equals its stored value (0, 1, 2), so setSelection with the stored
        // AV_DATA_USAGE value selects the matching entry.
        final List<SpinnerWrapper> spinnerList = new ArrayList<SettingsActivity.SpinnerWrapper>();

        spinnerList.add(new SpinnerWrapper(0, getResources().getString(R.string.APP_SETTINGS_DATA_USAGE_USE_ANY_AVAILABLE_NETWORK)));
        spinnerList.add(new SpinnerWrapper(1, getResources().getString(R.string.APP_SETTINGS_DATA_USAGE_USE_WIFI_ONLY)));
        spinnerList.add(new SpinnerWrapper(2, getResources().getString(R.string.OWN_OPERATOR_ONLY)));

        ArrayAdapter<SpinnerWrapper> spinnerArrayAdapter =
                new ArrayAdapter<SpinnerWrapper>(this,
                        android.R.layout.simple_spinner_item, spinnerList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataUsageSpinner = (Spinner) findViewById(R.id.spinnerDataUsage);
        dataUsageSpinner.setAdapter(spinnerArrayAdapter);

        Integer dataUsage = ApplicationSettings.getInstance().getInteger(Key.AV_DATA_USAGE);

        dataUsageSpinner.setSelection(dataUsage);
        // The spinner's first selection callback is harmless because onItemSelected ignores a
        // value equal to the stored one.
        dataUsageSpinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only while visible; refreshSettings pulls current values because changes made
        // while paused were not delivered here.
        ApplicationSettingsNotifier.getInstance().addListener(this);
        refreshSettings();
	}

    @Override
    protected void onPause() {
        ApplicationSettingsNotifier.getInstance().removeListener(this);
        // Dropping queued messages keeps paused instances from opening dialogs or activities.
        entryPointHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(updateResultKey, this.updateResult);
        outState.putBoolean(relaunchEditorKey, this.relaunchEditor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 127 is the request code used when MSG_ACTIVATE_PRODUCT starts UpdateHelperActivity;
            // the result is stored and then handled through MSG_UPDATE_RESULT with arg1 as the
            // request code and arg2 as the result code.
            case 127: {
                updateResult = resultCode;

                final Message m = entryPointHandler.obtainMessage(MSG_UPDATE_RESULT,
                        requestCode,
                        resultCode);

                entryPointHandler.sendMessage(m);

                break;
            }
        }
    }

    /**
     * Maps a dialog tag passed to openDialog to the dialog actually shown; the error dialog is
     * built from updateResult, and unknown tags give null.
     */
    @Override
    protected final String resolveDialogTag(final String tag) {
        if ("settings.license_key_editor".equals(tag)) {
            return AppDialog.showTypeFiveDialog("settings.license_key_editor", this, this);
        }
        else if ("settings.update_error_dialog".equals(tag)) {
            return UiHelper.showErrorMessageForCode(updateResult,
                    this,
                    this,
                    "settings.update_error_dialog");
        }
        return null;
    }

    @Override
    public final void onButtonResult(final int buttonID, final String customDialogTag) {
        super.onButtonResult(buttonID, customDialogTag);

        if ("settings.license_key_editor".equals(customDialogTag)) {
            // Only button 2 on the editor takes the typed text and posts it for activation; other
            // buttons just close it.
            if (buttonID == 2) {
                final String newLicenseKey = AppDialog.getInputText();

                final Bundle composer = new Bundle();
                composer.putString(licenseKeyExtra, newLicenseKey);

                final Message m = entryPointHandler.obtainMessage(MSG_ACTIVATE_PRODUCT);
                m.setData(composer);

                entryPointHandler.sendMessage(m);
            }
        }
        else if ("settings.update_error_dialog".equals(customDialogTag)) {
            // Any button on the error dialog clears the stored result; if -19 had armed
            // relaunchEditor, the editor reopens with arg1 left at 0, so the earlier input is
            // kept.
            updateResult = 142;

            if (relaunchEditor) {
                relaunchEditor = false;

                final Message m = entryPointHandler.obtainMessage(MSG_OPEN_LICENSE_KEY_EDITOR);
                entryPointHandler.sendMessage(m);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position,
            long size) {

        switch (adapter.getId()) {
            case R.id.spinnerDataUsage: {
                // Reads the stored value from the wrapper rather than using the position.
                int newDataUsage = ((SpinnerWrapper)adapter.getItemAtPosition(position)).value;
                if(newDataUsage != ApplicationSettings.getInstance().getInteger(Key.AV_DATA_USAGE)){
                    // Wi-Fi only is not saved here: a confirmation dialog is shown and
                    // onDialogResult saves it or restores the spinner. Example: stored 0, user
                    // picks 1 and cancels, and the spinner goes back to 0.
                    if(newDataUsage == 1){
                        BaseDialog dia = new SettingsWifiOnlyDialog();
                        dia.dismissedFlag = true;
                        dia.show(getDialogManager(), "settings.wifi_only");
                        return;
                    }
                    applicationSettings.setInteger(Key.AV_DATA_USAGE, newDataUsage);
                }
                break;
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public final void onDialogResult(String tag, int resultCode, Bundle data) {
        // The spinner is always re-synced to the stored value, so a declined choice is undone on
        // screen.
        if("settings.wifi_only".equals(tag)){
            if(resultCode == Dialog.BUTTON_POSITIVE){
                applicationSettings.setInteger(Key.AV_DATA_USAGE, 1);
            }
            dataUsageSpinner.setSelection(ApplicationSettings.getInstance().getInteger(Key.AV_DATA_USAGE));
            return;
        }

        // Tag of the security-code dialog shown by MSG_START_UNINSTALL. A positive result with a
        // correct code runs the uninstall, a wrong code shows a toast, neutral opens the help
        // screen, and null data or other buttons do nothing.
        if("kjhrf9yf".equals(tag)){
            if(resultCode == Dialog.BUTTON_POSITIVE){
                if(data == null){
                    return;
                }
                if(data.getBoolean("enter_security_code_dlg_is_code_correct")){
                    entryPointHandler.sendEmptyMessage(MSG_RUN_UNINSTALL);
                }else{
                    entryPointHandler.sendEmptyMessage(MSG_AUTHENTICATION_FAILED);
                }
            }else if(resultCode == Dialog.BUTTON_NEUTRAL){
                entryPointHandler.sendEmptyMessage(MSG_START_AUTHENTICATION_HELP);
            }

            return;
        }

    }

    @Override
    public void onClick(View v) {

        // Each setting row stores the negation of its current checked state; the row is redrawn
        // only when onSettingChanged later reports TRACKING_ALLOWED or APP_NOTIFICATIONS.
        if(v.getId() == R.id.fsmsSettingStatistics)
        {
            ApplicationSettings.getInstance().setBoolean(Key.TRACKING_ALLOWED,
                    !statisticsItem.isChecked());
            return;
        }
        if(v.getId() == R.id.fsmsSettingAppIsSafe)
        {
            FsmsNotification.SHOW_INSTALLED_APP_IS_SAFE_NOTIFICATION.setEnabled(!appIsSafeItem.isChecked());
            return;
        }
        if(v.getId() == R.id.fsmsSettingUnknownWifi)
        {
            FsmsNotification.SHOW_WIFI_WARN_NOTIFICATION.setEnabled(!unknownWifiItem.isChecked());
            return;
        }
        if(v.getId() == R.id.fsmsSettingTrustedBanking)
        {
            FsmsNotification.SHOW_TRUSTED_BANKING_SITE_NOTIFICATION.setEnabled(!trustedBankingItem.isChecked());
            return;
        }
        if(v.getId() == R.id.fsmsSettingTrustedBanking)
        {
            FsmsNotification.SHOW_BROWSER_ENFORCEMENT_NOTIFICATION.setEnabled(!trustedBankingItem.isChecked());
            return;
        }
        if(v.getId() == R.id.fsmsSettingBrowserEnforcement)
        {
            FsmsNotification.SHOW_BROWSER_ENFORCEMENT_NOTIFICATION.setEnabled(!browserEnforcementItem.isChecked());
            return;
        }
        if(v.getId() == R.id.fsmsSettingInAppPush)
        {
            FsmsNotification.SHOW_IN_APP_PUSH_NOTIFICATION.setEnabled(!inAppPushItem.isChecked());
            return;
        }
        if(v.getId() == R.id.linearLayoutAccount)
        {
            startActivity(new Intent(this, AccountDetailsActivity.class));
            return;
        }
        if(v.getId() == R.id.linearLayoutUninstall)
        {
            entryPointHandler.sendEmptyMessage(MSG_START_UNINSTALL);
            return;
        }
        // arg1 = 1 tells handleMessage to clear the editor's previous input before opening it.
        if (v.getId() == R.id.linearLayoutLicenseKey) {
            final Message m = entryPointHandler.obtainMessage(MSG_OPEN_LICENSE_KEY_EDITOR);
            m.arg1 = 1;
            entryPointHandler.sendMessage(m);
        }
    }

    @Override
    public final void onItemChecked(FsmsSimpleSwitchItem switchItem,
            boolean isChecked) {
        if(switchItem.getId() == R.id.fsmsSwitchNotifications){
            // Posts a refresh so notificationsLayout is shown or hidden to match the master
            // switch.
            FsmsNotification.SHOW_APP_NOTIFICATIONS.setEnabled(isChecked);
            entryPointHandler.sendEmptyMessage(MSG_STATE_CHANGED);
        }
    }

    @Override
    public final void onSettingChanged(Key key) {
        // Only these two keys affect the rows; posting moves the refresh onto the handler's thread
        // whatever thread the notifier calls from.
        if(key == Key.TRACKING_ALLOWED || key == Key.APP_NOTIFICATIONS){
            entryPointHandler.sendEmptyMessage(MSG_STATE_CHANGED);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_STATE_CHANGED:
                this.refreshSettings();
                break;

            case MSG_START_UNINSTALL:
                // A security code is asked for only when parental control or anti-theft is active;
                // otherwise the uninstall runs directly.
                if(FeatureType.PARENTAL_CONTROL.isActive(this) || FeatureType.ANTI_THEFT.isActive(this)){
                    BaseDialog dia = new EnterSecurityCodeDialog();
                    dia.dismissedFlag = true;
                    dia.show(getDialogManager(), "kjhrf9yf");
                }
                else{
                    entryPointHandler.sendEmptyMessage(MSG_RUN_UNINSTALL);
                }
                break;

            case MSG_RUN_UNINSTALL:
                // Records tracking event 23, marks the uninstall as requested and stops any
                // running anti-virus scan before removal.
                TrackingHelper.getInstance().track(23, new Object[0]);

                PackageHelper.setUninstallRequested();

                final ScanJobController scanJobController = FeatureSettings.getInstance().antiVirusFeature;
                if (scanJobController != null) {
                    scanJobController.stopScan();
                }

                {
                    final Intent passwordVerificationIntent = new Intent(
                            "telteno.CustomBroadcastIntent.password_verification_success");

                    passwordVerificationIntent.putExtra("com.telteno.activitymonitor.extra.EXPLOITER_BEING_BLOCKED",
                            false);

                    final MobileSecurityApplication application = MobileSecurityApplication.getInstance();

                    // Ordered broadcast whose final receiver runs after all other receivers and
                    // only then calls uninstallPackage, with RESULT_OK as the initial result code.
                    application.sendOrderedBroadcast(
                            passwordVerificationIntent,
                            null,
                            new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    if ("telteno.CustomBroadcastIntent.password_verification_success".equals(intent.getAction())) {
                                        PackageHelper.uninstallPackage(context);
                                    }
                                }
                            },
                            null,
                            RESULT_OK,
                            null, null
                    );
                }
                break;

            case MSG_START_AUTHENTICATION_HELP:
                startActivity(new Intent(this, ForgotSecurityCodeActivity.class));
                break;

            case MSG_AUTHENTICATION_FAILED:
                Toast.makeText(this, R.string.PASSWORD_INVALID, Toast.LENGTH_SHORT).show();
                break;

            case MSG_OPEN_LICENSE_KEY_EDITOR:
                // 1 comes from the license-key row click; the -19 relaunch sends 0 and keeps the
                // earlier text.
                final boolean shouldClearInputText = msg.arg1 == 1;
                if (shouldClearInputText) {
                    AppDialog.clearInputText();
                }

                super.openDialog("settings.license_key_editor", false);
                break;

            case MSG_ACTIVATE_PRODUCT:
                // The entered key is normalized and passed to UpdateHelperActivity, whose result
                // returns through onActivityResult with request code 127.
                final String activationCode = UiHelper.normalizeActivationCode(msg.getData().getString(licenseKeyExtra));

                final Intent intent = new Intent(this, UpdateHelperActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.putExtra("updatehelper.starting_dialog_code", 1);
                intent.putExtra("updatehelper.subscription_key", activationCode);
                intent.putExtra("updatehelper.activation_type", 12);
                intent.putExtra("updatehelper.subscription_force_fullscreen", false);

                this.startActivityForResult(intent, 127);
                break;

            case MSG_UPDATE_RESULT:
                final int resultCodeReceived = msg.arg1;
                final int resultCode = msg.arg2;

                // 1 and RESULT_OK show a success toast; 0 and 10 to 13 are silent; any other code
                // opens the error dialog. Example: -19 opens the error dialog and arms
                // relaunchEditor, so dismissing it reopens the editor.
                switch(resultCode){
                    case 1:
                    case RESULT_OK:
                        UiHelper.showToastMessage(this,
                                R.string.PRODUCT_ACTIVATION_SUCCESSFUL);
                        break;
                    case 0:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        break;
                    default:

                        relaunchEditor = resultCode == -19;

                        super.openDialog("settings.update_error_dialog", false);
                        break;
                }

                // If no dialog is showing after the switch, the stored result is reset, since
                // nothing will rebuild from it.
                if (this.dialogTag == null) {
                    updateResult = 142;
                }

                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Refreshes settings based on current values
     */
    private void refreshSettings() {

        // Every row's check state is derived from the APP_NOTIFICATIONS bit mask, except
        // statistics, which reads TRACKING_ALLOWED.
        statisticsItem.setChecked(
                ApplicationSettings.getInstance().getBoolean(Key.TRACKING_ALLOWED)
        );

        notificationsSwitch.setChecked(
                FsmsNotification.fromMask(
                        ApplicationSettings.getInstance().getInteger(Key.APP_NOTIFICATIONS))
                        .contains(FsmsNotification.SHOW_APP_NOTIFICATIONS)
        );

        appIsSafeItem.setChecked(
                FsmsNotification.fromMask(
                        ApplicationSettings.getInstance().getInteger(Key.APP_NOTIFICATIONS))
                        .contains(FsmsNotification.SHOW_INSTALLED_APP_IS_SAFE_NOTIFICATION)
        );

        unknownWifiItem.setChecked(
                FsmsNotification.fromMask(
                        ApplicationSettings.getInstance().getInteger(Key.APP_NOTIFICATIONS))
                        .contains(FsmsNotification.SHOW_WIFI_WARN_NOTIFICATION)
        );

        trustedBankingItem.setChecked(
                FsmsNotification.fromMask(
                        ApplicationSettings.getInstance().getInteger(Key.APP_NOTIFICATIONS))
                        .contains(FsmsNotification.SHOW_TRUSTED_BANKING_SITE_NOTIFICATION)
        );

        browserEnforcementItem.setChecked(
                FsmsNotification.fromMask(
                        ApplicationSettings.getInstance().getInteger(Key.APP_NOTIFICATIONS))
                        .contains(FsmsNotification.SHOW_BROWSER_ENFORCEMENT_NOTIFICATION)
        );

        inAppPushItem.setChecked(
                FsmsNotification.fromMask(
                        ApplicationSettings.getInstance().getInteger(Key.APP_NOTIFICATIONS))
                        .contains(FsmsNotification.SHOW_IN_APP_PUSH_NOTIFICATION)
        );

        // The app-is-safe, browser-enforcement and trusted-banking rows are visible only when
        // multi-network is supported.
        int visibility = View.GONE;
        if(AndroidVersion.isMultiNetworkSupported(this))
        {
            visibility = View.VISIBLE;
        }

        appIsSafeItem.setVisibility(visibility);
        browserEnforcementItem.setVisibility(visibility);
        trustedBankingItem.setVisibility(visibility);

        // The group of notification rows is shown only while the SHOW_APP_NOTIFICATIONS bit is
        // set.
        notificationsLayout.setVisibility(
                FsmsNotification.fromMask(
                        ApplicationSettings.getInstance().getInteger(Key.APP_NOTIFICATIONS))
                        .contains(FsmsNotification.SHOW_APP_NOTIFICATIONS) ? View.VISIBLE : View.GONE);

        final String applicationName = getString(R.string.APP_NAME);
        uninstallText.setText(getString(R.string.APP_SETTINGS_UNINSTALL_THIS_DESC,
                applicationName));

    }

    /**
     * Spinner entry pairing a stored data-usage value with its label; toString returns the label,
     * which ArrayAdapter displays.
     */
    private class SpinnerWrapper {
        final Integer value;
        private final String label;

        public SpinnerWrapper(Integer value, String label){
            this.value = value;
            this.label = label;
        }

        @Override
        public String toString(){
            return label;
        }
    }
}
