/*
 * Settings screen for anti-theft with an on/off switch, a security code change entry, a screen
 * lock entry and an embedded trusted-number editor. Each resume re-syncs the items and closes the
 * screen if the feature is off. While resumed, a local broadcast reporting that remote settings
 * changed anything also closes it. Switching off opens a confirmation dialog through openDialog
 * and resolveDialogTag. confirmDialogShowing tracks that dialog across recreation, and
 * onButtonResult either disables the feature and finishes, or restores the switch.
 */
package com.telteno.ms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;

import java.util.HashSet;

import app.core.AntiTheftManager;
import app.core.AntiTheftSettings;
import app.core.BaseFragment;
import app.core.FeatureSettings;
import app.core.LocalBroadcastHelper;
import app.core.FeatureType;
import app.core.RemoteLockController;
import app.core.SettingsBase;
import app.core.UsageStatsTracker;

public class AntiTheftSettingsActivity extends BaseFullScreenActivity
        implements AppDialog.IDialogListener, View.OnClickListener {
    private final String tag = "AntiTheftSettingsActivity";

    // dialogs
    private final String confirmDialogKey = "AT_confirmation_dialog";
    private final String launchFailedDialogKey = "device_settings_launch_failed_dialog";
    /**
     * Prevents opening a second confirm dialog and tells onCreate to reattach it after recreation.
     * resolveDialogTag sets it and onButtonResult clears it.
     */
    private boolean confirmDialogShowing = false;

    private FsmsSettingItem enabledItem, secCodeItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_antitheft_settings);

        TrustedNumberFragment fragment =
            (TrustedNumberFragment) getFragmentManagerCompat().findFragmentById(
                R.id.trusted_number_editor);
        // The trusted number edited here is saved when the screen stops. Saving is turned off
        // only when the user confirms disabling anti-theft.
        fragment.saveToDb = true;

        enabledItem = (FsmsSettingItem) findViewById(R.id.ATEnabled);
        enabledItem.setOnClickListener(this);

        secCodeItem = (FsmsSettingItem) findViewById(R.id.changeSecCode);
        secCodeItem.setOnClickListener(this);

        View fragmentControl = findViewById(R.id.changeScreenLock);
        fragmentControl.setOnClickListener(this);

        // saved state
        if (savedInstanceState != null) {
            confirmDialogShowing = savedInstanceState.getBoolean(confirmDialogKey);
            if (confirmDialogShowing) {
                // Reconnects the restored confirm dialog to this new activity instance as its
                // listener.
                AppDialog.attachActivity(confirmDialogKey, this, this);
            }    // if
        }        // if
    }            // onCreate()

    @Override
    public void onResume() {
        super.onResume();
        refreshItems();

        boolean enabled = FeatureType.ANTI_THEFT.isEnabled(this);

        // close the settings when anti-theft is off
        if (!enabled) {
            // Finishes before the receiver is registered, so the screen never stays open while the
            // feature is disabled.
            finish();
            return;
        }

        // settings changes broadcast listener
        Context context = MobileSecurityApplication.getInstance();
        IntentFilter filter = new IntentFilter("rss.bc_remote_settings_handled");
        // Registered on the application context through the local broadcast helper. onPause
        // unregisters the same receiver through the same pair.
        LocalBroadcastHelper.getInstance(context).registerReceiver(settingsReceiver, filter);
    }    // onResume()

    @Override
    protected void onPause() {
        // settings changes broadcast listener
        Context context = MobileSecurityApplication.getInstance();
        LocalBroadcastHelper.getInstance(context).unregisterReceiver(settingsReceiver);
        super.onPause();
    }    // onPause()

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(confirmDialogKey, confirmDialogShowing);
    }    // onSaveInstanceState()

    /**
     * Closes the screen when remote settings handling reports changes, so stale values are not
     * left on screen. A null intent, another action, or a false or missing extra is ignored.
     */
    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }    // if

            if (!intent.getAction().equals("rss.bc_remote_settings_handled")) {
                return;
            }    // if

            boolean changesHappened =
                intent.getBooleanExtra("rss.bc_extra_changes_happened", false);

            if (changesHappened) {
                finish();
            }    // if
        }        // onReceive()
    };           // BroadcastReceiver()

    /**
     * Sets the switch from the feature state. The switch's editability comes from the remote
     * settings and the security code item's from the SHARED_MASTER_PASSWORD key. It is also used
     * to undo a switch change that was not confirmed.
     */
    private void refreshItems() {
        // anti-theft status
        boolean enabled = FeatureType.ANTI_THEFT.isEnabled(this);
        enabledItem.setChecked(enabled);

        // setting visual status
        AntiTheftSettings settings = AntiTheftManager.getInstance().getRemoteCommandHandler();
        boolean editable = settings.isEditable(AntiTheftSettings.Column.ENABLE_REMOTE_ANTITHEFT);
        enabledItem.setEditable(editable);

        editable = ApplicationSettings.getInstance().isEditable(
            (SettingsBase.SettingKey) ApplicationSettings.Key.SHARED_MASTER_PASSWORD);
        secCodeItem.setEditable(editable);
    }    // refreshItems()

    @Override
    public final void onButtonResult(int which, String tag) {
        super.onButtonResult(which, tag);
        if (tag.equals(confirmDialogKey)) {
            confirmDialogShowing = false;
            // Button 2 confirms. Trusted-number saving is turned off, false is posted as the
            // anti-theft feature change, and the screen closes. Any other button restores the
            // switch through refreshItems.
            if (which == 2) {
                // disable anti theft
                BaseFragment fragment = getFragmentManagerCompat().findFragmentById(
                    R.id.trusted_number_editor);

                if (fragment != null) {
                    ((TrustedNumberFragment) fragment).saveToDb = false;
                }    // if

                FeatureSettings.getInstance()
                    .postFeatureChange(FeatureType.ANTI_THEFT.ordinal(), false);
                finish();
            }    // if

            else {
                refreshItems();
            }    // else
        }        // if

        else if (tag.equals(launchFailedDialogKey) && which == 2) {
            // Button 2 on the launch-failed dialog starts the home intent built with a null set.
            Intent intent = UsageStatsTracker.HomeLauncher.buildHomeIntent((Context) this, (HashSet) null);
            startActivity(intent);
        }    // else if
    }        // onButtonResult()

    @Override
    public void onClick(View view) {
        if (UiHelper.showSettingDisabledInfo(this, view)) {
            return;
        }    // if

        if (view.getId() == R.id.changeSecCode) {
            Intent intent = new Intent(this, SecurityCodeChangeActivity.class);
            // For example, the extra becomes "ANTI_THEFT:settings", joining the enum name with a
            // fixed label.
            intent.putExtra("CALLING_ACTIVITY", String.format("%s:%s",
                FeatureType.ANTI_THEFT.name(), "settings"));
            startActivity(intent);
            return;
        }    // if

        else if (view.getId() == R.id.changeScreenLock) {
            // When the screen lock settings cannot be opened, the launch-failed dialog is shown
            // instead.
            if (!RemoteLockController.openScreenLockSettings(this)) {
                super.openDialog(launchFailedDialogKey, false);
            }    // if
        }        // else if

        else if (view.getId() == R.id.ATEnabled) {
            // checked change
            boolean status = !enabledItem.isChecked();
            enabledItem.setChecked(status);

            // confirm change
            if (!enabledItem.isChecked() && !confirmDialogShowing) {
                // Only a change to off asks for confirmation, and only if no confirm dialog is
                // already showing. The switch shows off until onButtonResult decides.
                super.openDialog(confirmDialogKey, false);
            }    // if
        }        // else if
    }            // onClick()

    @Override
    protected final String resolveDialogTag(String tag) {
        // openDialog resolves tags here. The confirm tag marks its dialog as showing and passes
        // the feature name resource as param1, the launch-failed tag uses dialog code 113, and
        // unknown tags return null.
        if (confirmDialogKey.equals(tag)) {
            confirmDialogShowing = true;
            Bundle bundle = new Bundle();
            bundle.putInt("param1", R.string.FEATURE_ANTI_THEFT);
            return AppDialog.showTypeThreeDialog(200, bundle, tag, this,
                this);
        }    // if

        else if (launchFailedDialogKey.equals(tag)) {
            int code = 113;
            return AppDialog.showTypeTwoDialog(code, null, tag, this, this);
        }    // else if

        return null;
    }    // resolveDialogTag()
}        // AntiTheftSettingsActivity()
