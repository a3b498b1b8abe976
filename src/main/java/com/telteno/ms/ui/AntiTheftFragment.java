/*
 * Shows the anti-theft feature's status and chooses which actions the user sees, based on whether
 * the feature is enabled, whether a lock or safe activation code exists, and whether SMS is
 * available. While resumed, remote setting changes and location-setting broadcasts post
 * refreshMessage to the handler, and handleMessage recomputes the view through refreshStatus. The
 * enable button starts the setup wizard with request code 300. onActivityResult records the
 * outcome and posts it as a feature change. On the next refresh, a successful result schedules a
 * delayed check that shows an error dialog if the feature is still off.
 */
package com.telteno.ms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.ms.engine.SmsStateKeeper;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;

import app.core.AccountState;
import app.core.AntiTheftManager;
import app.core.AntiTheftSettings;
import app.core.AppState;
import app.core.FeatureSettings;
import app.core.FeatureType;

public class AntiTheftFragment extends BaseFeatureView
        implements View.OnClickListener, AntiTheftSettings.Listener, AppDialog.IDialogListener,
                   Handler.Callback {
    private final String tag = "AntiTheftFragment";

    /**
     * True after the setup wizard returned RESULT_OK. It survives recreation through the saved
     * state and is consumed by refreshStatus, which schedules the post-wizard check once and then
     * clears it.
     */
    private boolean wizardResult;

    private FsmsButton connectButton, settingsButton, enableButton;
    private TextView titleText, descriptionText;
    private ImageView statusImage, featureImage;
    private Activity activity;
    private Space reservedLeftSpace;

    /**
     * Set when the enable wizard is launched. onPause uses it to clear the global
     * setup-wizard-running flag exactly once.
     */
    private boolean pendingEnable;

    @Override
    final String getStatePrefix() {
        return "AntiTheftFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_antitheft, container, false);
        UiHelper.readTag(v);

        reservedLeftSpace = (Space) v.findViewById(R.id.reservedLeftButtonSpace);

        connectButton = (FsmsButton) v.findViewById(R.id.buttonATConnect);
        connectButton.setOnClickListener(this);

        settingsButton = (FsmsButton) v.findViewById(R.id.buttonATSettings);
        settingsButton.setOnClickListener(this);

        enableButton = (FsmsButton) v.findViewById(R.id.buttonATEnable);
        enableButton.setOnClickListener(this);

        descriptionText = (TextView) v.findViewById(R.id.textFeatureDescription);
        titleText = (TextView) v.findViewById(R.id.featureview_title_text);

        featureImage = (ImageView) v.findViewById(R.id.feature_view_image);
        featureImage.setImageResource(R.drawable.icon_feature_antitheft);

        statusImage = (ImageView) v.findViewById(R.id.feature_view_status);

        // Reads wizardResult under the same key that onSaveInstanceState writes, so a pending
        // post-wizard check survives recreation.
        if (savedInstanceState != null) {
            wizardResult = savedInstanceState.getBoolean("atFrag.wizard_result");
        }    // if

        return v;
    }    // onCreateView()

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the fallback span's click handler, so that span only has a usable activity once
        // onAttach has run.
        this.activity = activity;
    }    // onAttach()

    @Override
    public final void onResume() {
        super.onResume();

        linkifyText(descriptionText);

        // listen for remote setting changes
        AntiTheftSettings settings = AntiTheftManager.getInstance().getRemoteCommandHandler();
        // The listener is added here and removed in onPause, so remote changes reach this fragment
        // only while it is resumed. Each change posts refreshMessage.
        settings.addListener(this);

        // Broadcasts with this action also post refreshMessage, so the status follows location
        // setting changes.
        getHostActivity().registerReceiver(receiver, new IntentFilter(
                "BROADCAST_LOCATION_SETTINGS_CHANGED"));

        FeatureViewTitleTextSizeSetter.applyFeatureStyle(titleText);
        refreshStatus();
    }    // onResume()

    @Override
    public final void onPause() {
        AntiTheftSettings settings = AntiTheftManager.getInstance().getRemoteCommandHandler();
        settings.removeListener(this);

        getHostActivity().unregisterReceiver(receiver);

        // If the fragment pauses while an enable is pending, the global wizard-running flag is
        // cleared and the pending state reset, so this runs once per launch.
        if (pendingEnable) {
            FeatureSettings.getInstance();
            FeatureSettings.setSetupWizardRunning(false);
            pendingEnable = false;
        }

        super.onPause();
    }    // onPause()

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("atFrag.wizard_result", wizardResult);
    }    // onSaveInstanceState()

    @Override
    public void onClick(View view) {
        // When the tapped control's setting is disabled, the helper shows its info and the click
        // goes no further.
        if (UiHelper.showSettingDisabledInfo(getHostActivity(), view)) {
            return;
        }

        if (view.getId() == enableButton.getId()) {
            Intent intent = new Intent(getHostActivity(), AntiTheftSettingUpActivity.class);
            intent.putExtra("wizard.extra_type", 0);
            // 300 is the request code that onActivityResult checks. pendingEnable is set only
            // after the page has been started.
            startPageForResult(intent, 300);
            pendingEnable = true;
        }    // if

        else if (view.getId() == connectButton.getId()) {
            startSafeHomeFlow();
        }    // else

        else if (view.getId() == settingsButton.getId()) {
            // settingsMessage is the id that handleMessage turns into opening
            // AntiTheftSettingsActivity.
            sendWithSecurityCode(settingsMessage, true, null);
        }    // else
    }        // onClick()

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300) {
            // Only RESULT_OK counts as success. A cancelled wizard therefore stores false and
            // posts false as the anti-theft feature change.
            wizardResult = (resultCode == Activity.RESULT_OK);
            FeatureSettings.getInstance()
                .postFeatureChange(
                    FeatureType.ANTI_THEFT.ordinal(), wizardResult);
        }    // if
    }        // onActivityResult()

    /**
     * Recomputes the button layout, title, description, status colour and locate hint from current
     * state on every call. It runs from onResume and on each refreshMessage.
     */
    private void refreshStatus() {
        // always false in this build
        AppState.getInstance();
        boolean deviceRegistered = !"".isEmpty();

        // safeLogin is true when the app is locked, or else when a non-empty SAFE_ACTIVATION_CODE
        // is stored. A null or empty code counts as no login.
        boolean safeLogin = false;
        AppState.getInstance();
        if (AppState.isLocked()) {
            safeLogin = true;
        } else {
            String s = ApplicationSettings.getInstance().getString(
                ApplicationSettings.Key.SAFE_ACTIVATION_CODE);
            if (!TextUtils.isEmpty(s)) {
                safeLogin = true;
            }
        }    // else

        boolean antiTheftEnabled = FeatureType.ANTI_THEFT.isEnabled(getHostActivity());

        boolean smsEnabled = SmsStateKeeper.getInstance().isSmsEnabled(getHostActivity());

        String title, description;
        if (antiTheftEnabled) {
            // The connect button shows only for a registered device without a login. Because
            // deviceRegistered is false, the enabled case always hides it and shows the reserved
            // space instead.
            if (deviceRegistered && !safeLogin) {
                reservedLeftSpace.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
            } else {
                reservedLeftSpace.setVisibility(View.VISIBLE);
                connectButton.setVisibility(View.GONE);
            }

            settingsButton.setVisibility(View.VISIBLE);
            enableButton.setVisibility(View.GONE);

            // Once the feature is on, any delayed post-wizard check is dropped and the flag
            // cleared, so the error dialog cannot appear afterwards.
            handler.removeMessages(startConnectFlowMessage);
            wizardResult = false;

            if (deviceRegistered) {
                if (safeLogin) {
                    // available
                    title = getLocalizedString(R.string.FEATURE_TITLE_ENABLED_ANTITHEFT);
                    description = smsEnabled ? getFormattedString(
                        R.string.ANTITHEFT_STATUS_SMS_ENABLED_SAFE_OK,
                        getLocalizedString(R.string.SAFE_SERVICE_NAME))
                                             : getFormattedString(
                        R.string.ANTITHEFT_STATUS_SMS_NA_SAFE_OK,
                        getLocalizedString(R.string.SAFE_SERVICE_NAME));
                }    // if

                else {
                    // login pending
                    if (smsEnabled) {
                        // available
                        title = getLocalizedString(R.string.FEATURE_TITLE_ENABLED_ANTITHEFT);
                        description = getFormattedString(
                            R.string.ANTITHEFT_STATUS_SMS_ENABLED_SAFE_LOGIN_PENDING,
                            getLocalizedString(R.string.SAFE_SERVICE_NAME));
                    }    // if
                          
                    else {
                        // login pending, SMS not available
                        title = getLocalizedString(R.string.FEATURE_TITLE_DISABLED_ANTITHEFT);
                        description = getFormattedString(
                            R.string.ANTITHEFT_STATUS_SMS_NA_SAFE_LOGIN_PENDING,
                            getLocalizedString(R.string.SAFE_SERVICE_NAME));
                    }    // else
                }        // else
            }            // if

            else {
                // available
                title = getLocalizedString(R.string.FEATURE_TITLE_ENABLED_ANTITHEFT);
                description = getLocalizedString(R.string.ANTITHEFT_STATUS_SMS_ENABLED);
            }    // else
        }        // if

        else {
            // anti-theft disabled
            title = getLocalizedString(R.string.FEATURE_TITLE_DISABLED_ANTITHEFT);

            // This branch needs deviceRegistered. With its current value, the disabled case always
            // falls through to the enable-button layout below.
            if (deviceRegistered && !safeLogin && !smsEnabled) {
                String arg1 = getLocalizedString(R.string.SAFE_SERVICE_NAME);
                description = getFormattedString(
                    R.string.ANTITHEFT_STATUS_SMS_NA_SAFE_LOGIN_PENDING, arg1);
                reservedLeftSpace.setVisibility(View.VISIBLE);
                connectButton.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.GONE);
                enableButton.setVisibility(View.GONE);
            }    // if

            else {
                description = getLocalizedString(R.string.ANTITHEFT_STATUS_NOT_ENABLED);
                reservedLeftSpace.setVisibility(View.VISIBLE);
                connectButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.GONE);
                enableButton.setVisibility(View.VISIBLE);
                AntiTheftSettings settings = AntiTheftManager.getInstance().getRemoteCommandHandler();
                // The enable button stays editable only when the remote command settings allow
                // changing ENABLE_REMOTE_ANTITHEFT.
                enableButton.setEditable(
                    settings.isEditable(AntiTheftSettings.Column.ENABLE_REMOTE_ANTITHEFT));
            }    // else

            // returning from the wizard: check the result shortly afterwards
            if (wizardResult) {
                // The flag is cleared before scheduling, so later refreshes do not queue the check
                // again. The check runs 250 ms later in handleMessage and re-reads the enabled
                // state at that time.
                wizardResult = false;
                handler.sendEmptyMessageDelayed(startConnectFlowMessage, 250);
            }    // if
        }        // else

        // set title & status colors
        boolean status =
            antiTheftEnabled && (!deviceRegistered || safeLogin || smsEnabled);

        // status is true only when the feature is enabled and the device is unregistered, logged
        // in or has SMS. For example, enabled with deviceRegistered false gives true, while
        // disabled always gives false.
        if (status) {
            statusImage.setImageResource(R.drawable.icon_status_small_green);
            getHostResources();
            titleText.setTextColor(-16728481);
        }    // if

        else {
            statusImage.setImageResource(R.drawable.icon_status_small_red);
            getHostResources();
            titleText.setTextColor(-65536);
        }    // else

        // apply
        titleText.setText(title);
        descriptionText.setText(description);
        // Spans are applied again because setText replaced the text that the earlier linkify call
        // worked on.
        linkifyText(descriptionText);

        /* anti theft hint - Locating device */

        boolean isDeviceEnabled = FeatureType.ANTI_THEFT.isEnabled(getHostActivity());

        AntiTheftManager antiTheftManager = AntiTheftManager.getInstance();
        AccountState accountState = new AccountState(antiTheftManager.app);

        boolean isSignedIn = accountState.isSignedIn();
        View hint = getView().findViewById(R.id.antitheft_hint_locate);
        // The locate hint hides only when the feature is on and the account is not signed in. For
        // example, enabled and signed out gives GONE, and disabled gives VISIBLE.
        hint.setVisibility(isDeviceEnabled && !isSignedIn ? View.GONE : View.VISIBLE);
    }    // refreshStatus()

    @Override
    public final void onRecordChanged(AntiTheftSettings.Column setting) {
        // Posts a message instead of refreshing directly, so the refresh runs in handleMessage on
        // the handler's thread.
        handler.sendEmptyMessage(refreshMessage);
    }    // onRecordChanged()

    @Override
    public final void onOtherButton(int which, String tag) {}    // onOtherButton()

    @Override
    protected final ClickableSpan createFallbackSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens quick tips with argument 2, using the activity saved in onAttach.
                UiHelper.openQuickTips(activity, 2, null);
            }    // onClick()
        };
    }        // createFallbackSpan()

    // location settings broadcasts
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.sendEmptyMessage(refreshMessage);
        }
    };    // receiver()

    // dialog and state keys
    private final String errorDialogKey = "atFrag.dialog_error_ip_at_failed";
    private final String wizardResultKey = "atFrag.wizard_result";

    // message ids
    private final int settingsMessage = 20;
    private final int refreshMessage = 30;
    private final int startConnectFlowMessage = 50;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // What 2 shows PASSWORD_INVALID as a long toast and is consumed.
            case 2: {
                Toast.makeText(getHostActivity(), R.string.PASSWORD_INVALID, Toast.LENGTH_LONG)
                    .show();
                return true;
            }    // invalid security code

            case settingsMessage: {
                Intent intent = new Intent(getHostActivity(), AntiTheftSettingsActivity.class);
                // NEW_TASK is added because the launch goes through startPage rather than a
                // plain activity start.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startPage(intent);
                return true;
            }    // settingsMessage

            case refreshMessage: {
                refreshStatus();
                return true;
            }    // refreshMessage

            case startConnectFlowMessage: {
                boolean enabled;
                enabled = FeatureType.ANTI_THEFT.isEnabled(getHostActivity());
                // If the feature is still off after the wizard reported success, dialog code 112
                // is shown under errorDialogKey. If the feature is on, the message is consumed
                // silently.
                if (!enabled) {
                    // dialog
                    int code = 112;
                    String tag = errorDialogKey;

                    currentDialog = AppDialog.showTypeTwoDialog(
                        code, null, tag, getHostActivity(), this);
                }    // if
                return true;
            }        // startConnectFlowMessage
        }            // switch()

        // Any other message id is passed to the base class.
        return super.handleMessage(msg);
    }    // handleMessage()
}        // AntiTheftFragment()
