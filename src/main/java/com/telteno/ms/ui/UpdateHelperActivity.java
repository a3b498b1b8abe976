/*
 * Runs the update and subscription flow on screen. It reads its mode from the launching intent,
 * takes the shared UpdaterManagerClient for this class, shows progress or confirmation dialogs,
 * and reacts to updater callbacks until finishWithResult releases the updater and picks the next
 * step. resolveDialogTag builds each dialog from its tag string, and onButtonResult receives the
 * user's answers. onPause releases the updater and removes the listener, while onResume calls
 * startUpdateIfNeeded, so every resume either takes the updater again or attaches to the session
 * already running. A few fields survive recreation through onSaveInstanceState, and the rest are
 * read again from the intent.
 */
package com.telteno.ms.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.engine.OnSimStateChangedReceiver;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.settings.remote.RemoteSettingsService;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.updater.UpdaterManagerClient;

import java.util.Arrays;
import java.util.HashSet;

import app.core.AppDialogEvent;
import app.core.AppState;
import app.core.EventListener;
import app.core.FeatureSettings;
import app.core.MsisdnRegistrationHelper;
import app.core.NotificationHelper;
import app.core.PackageInstallHelper;
import app.core.SmsActivationHandler;
import app.core.UpdateInfo;

public class UpdateHelperActivity extends BaseFullScreenActivity
    implements AppDialog.IDialogListener, EventListener {

    /**
     * These are the dialogs that wait for user input. While one of them is the current dialogTag,
     * startUpdateIfNeeded does nothing, so resuming does not replace the question with a progress
     * dialog. A null dialogTag is not in the set, so the update goes ahead.
     */
    private final HashSet dialogTags =
        new HashSet(Arrays.asList(new String[] {
            "updatehelper.confirm_sw_install",
            "updatehelper.confirm_sw_dl",
            "updatehelper.subs_removed",
            "updatehelper.confirm_msisdn_registration",
            "updatehelper.confirm_subscription_key_change",
            "updatehelper.update_failed",
        }));

    /**
     * Holds details of pending software, filled by onEvent and shown in the download prompt.
     * finishWithResult resets them.
     */
    private String newSwVersion = null;
    private int newSwSize = 0;
    private boolean newSwForced = false;
    private final String newSwVersionKey = "updatehelper.new_sw_version";
    private final String newSwSizeKey = "updatehelper.new_sw_size";
    private final String newSwForcedKey = "updatehelper.new_sw_forced";
    /**
     * Passed to showTypeOneDialog. It comes from saved state, from a non-zero intent code, or is
     * set to 3 after a key change is accepted.
     */
    private int startingDialog;
    private final String startingDialogKey = "updatehelper.starting_dialog";
    /**
     * Sent to the updater by onStateChanged(1). A 28-character key is kept verbatim, and any other
     * non-empty key is normalized first.
     */
    private String subscriptionKey = null;
    private int failureCode;
    private String subscriptionKeyChange = null;
    /**
     * True unless the intent says the key change arrived through an intent. It controls which
     * notification and SMS steps run on acceptance.
     */
    private boolean keyChangeFromApp = false;
    private boolean forceFullscreen;
    private final String activationTypeKey = "updatehelper.bundle_activation_type";
    private int activationType;
    private boolean displayErrorIfUpdateFailed;
    private boolean updateInfoCheck;

    public UpdateHelperActivity() {
        // -11 is the default activation type that finishWithResult compares against when the
        // intent carries no type.
        activationType = -11;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // State is restored before the intent is read, so the branches below can still overwrite
        // activationType and startingDialog.
        if (savedInstanceState != null) {
            newSwVersion = savedInstanceState.getString(newSwVersionKey);
            newSwSize = savedInstanceState.getInt(newSwSizeKey);
            newSwForced = savedInstanceState.getBoolean(newSwForcedKey);
            startingDialog = savedInstanceState.getInt(startingDialogKey);
            activationType = savedInstanceState.getInt(activationTypeKey);
        }

        // The three modes are exclusive and checked in order: the registration flag wins over a
        // key change, which wins over a normal update.
        if (intent.getBooleanExtra("updatehelper.confirm_msisdn_registration", false)) {
            handleSimState();
        } else if (intent.getStringExtra(
                "updatehelper.subscription_key_change") != null) {
            subscriptionKeyChange =
                intent.getStringExtra("updatehelper.subscription_key_change");
            activationType =
                intent.getIntExtra(
                    "updatehelper.activation_type",
                    -11);
            displayErrorIfUpdateFailed = intent.getBooleanExtra(
                "updatehelper.display_error_if_update_failed", false);
            keyChangeFromApp = !intent.getBooleanExtra(
                "updatehelper.subscription_key_change_through_intent", false);
            super.openDialog("updatehelper.confirm_subscription_key_change", false);
        } else {
            final int startingDlg =
                intent.getIntExtra("updatehelper.starting_dialog_code", 0);

            if (startingDlg != 0) {
                startingDialog = startingDlg;
            }

            final String subsKey =
                intent.getStringExtra("updatehelper.subscription_key");

            if (subsKey != null) {
                // Exactly 28 characters are taken as they are, and other lengths go through
                // normalizeActivationCode. An empty string leaves subscriptionKey null, so
                // onStateChanged posts null.
                if (subsKey.length() == 28) {
                    subscriptionKey = subsKey;
                } else if (subsKey.length() > 0) {
                    subscriptionKey = UiHelper.normalizeActivationCode(subsKey);
                }
            }
            activationType =
                intent.getIntExtra(
                    "updatehelper.activation_type",
                    -11);
            updateInfoCheck = intent.getBooleanExtra(
                "updatehelper.update_info_check", false);
        }

        // When the extra is missing the value is true, so only an explicit false, or activation
        // type 11, stops fullscreen below.
        forceFullscreen = getIntent().getBooleanExtra(
            "updatehelper.subscription_force_fullscreen", true);

        if (activationType == 11 || !forceFullscreen) {
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putString(newSwVersionKey, newSwVersion);
        outState.putInt(newSwSizeKey, newSwSize);
        outState.putBoolean(newSwForcedKey, newSwForced);
        outState.putInt(startingDialogKey, startingDialog);
        outState.putInt(activationTypeKey, activationType);
    }

    @Override
    protected void onPause() {
        // Releasing here pairs with tryAcquire in startUpdateIfNeeded, which runs again on the
        // next resume.
        UpdaterManagerClient.getInstance().release(UpdateHelperActivity.class);
        UpdaterManagerClient.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startUpdateIfNeeded();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the two confirmation prompts are dismissed on a configuration change, and progress
        // and error dialogs stay.
        if (dialogTag != null && (dialogTag.equals("updatehelper.confirm_subscription_key_change")
            || dialogTag.equals("updatehelper.confirm_msisdn_registration"))) {
            AppDialog.dismissDialog(dialogTag, this);
        }
    }

    private void startUpdateIfNeeded() {
        boolean closing;
        if (PackageInstallHelper.isInstallInProgress()) {
            closing = true;
        } else {
            PackageInstallHelper.isUnknownSourcesAllowed(this);
            closing = false;
        }
        // An install already in progress ends the activity with result 11 and starts no updater
        // work.
        if (closing) {
            finishWithResult(11);
        } else {
            if (!dialogTags.contains(dialogTag)) {
                // If the updater is acquired, this activity starts the session: it shows progress,
                // then runs the info check directly through onStateChanged(1) or posts a start. If
                // not, handleUpdaterState joins the session already running.
                final boolean acquired = UpdaterManagerClient.getInstance().tryAcquire(UpdateHelperActivity.class);
                if (acquired) {
                    UpdaterManagerClient.getInstance().addListener(this);
                    super.openDialog("updatehelper.update_started", false);
                    if (updateInfoCheck) {
                        onStateChanged(1);
                    } else {
                        UpdaterManagerClient.getInstance().postStarted();
                    }
                } else {
                    handleUpdaterState();
                }
            }
        }
    }

    private void handleUpdaterState() {
        // addListener returns the updater's current state, and each case rebuilds the screen for
        // it. State 61 behaves like a fresh start, and 62, 63, 64 and 68 only show progress.
        // Unlisted values do nothing.
        final int updaterState = UpdaterManagerClient.getInstance().addListener(this);
        switch (updaterState) {
            case 61:
            {
                super.openDialog("updatehelper.update_started", false);
                if (updateInfoCheck) {
                    onStateChanged(1);
                } else {
                    UpdaterManagerClient.getInstance().postStarted();
                }
                break;
            }
            case 62:
                super.openDialog("updatehelper.update_started", false);
                break;
            case 65:
            {
                // Rebuilds the update info from stored settings and feeds it through onEvent as
                // result 1, as if the updater had just reported it.
                final FsmsUpdateInformation updateInformation =
                    FsmsUpdateInformation.getInstance(this);
                onEvent(
                    1,
                    new UpdateInfo(
                        updateInformation.getCustomerId(),
                        updateInformation.getOrderState(),
                        updateInformation.isTrialEnabled()));
                break;
            }
            case 63:
            case 64:
            case 68:
                super.openDialog("updatehelper.update_started", false);
                break;
            case 70:
                super.openDialog("updatehelper.downloading_sw", false);
                break;
            case 71:
                PackageInstallHelper.launchInstaller(
                    this,
                    PackageInstallHelper.getPendingFilePath());
                finishWithResult(11);
                break;
            case 69:
                UpdaterManagerClient.getInstance().postStopped();
                break;
        }
    }

    /**
     * Clears the pending software, closes the dialog, and drops the listener and updater before
     * setting the result, then chooses one follow-up. For example, -20 with type -11 shows the
     * removal dialog. -20 with type 12 and the error flag shows the failure dialog with
     * failureCode -20 and no notification.
     */
    private void finishWithResult(final int result) {
        newSwVersion = null;
        newSwSize = 0;
        newSwForced = false;

        closeDialog();
        UpdaterManagerClient.getInstance().removeListener(this);
        UpdaterManagerClient.getInstance().release(UpdateHelperActivity.class);

        setResult(result);

        if ((result == -20
            || result == -22)
            && activationType == -11) {
            FeatureSettings.getInstance().startSecureBrowserEnforcement(
                MobileSecurityApplication.getInstance());
            // Shown through resolveDialogTag using fixed code -20 even when the result was -22.
            super.openDialog("updatehelper.subs_removed", false);
        } else if (activationType == 12
            && displayErrorIfUpdateFailed) {
            if (result == -1) {
                UiHelper.showToastMessage(this, R.string.PRODUCT_ACTIVATION_SUCCESSFUL);
                handleSimState();
            } else {
                if (subscriptionKeyChange != null
                    && result != -20
                    && result != -19) {
                    final NotificationHelper notHelper =
                        new NotificationHelper(MobileSecurityApplication.getInstance());
                    notHelper.showNotification(-40,
                        new Object[] {subscriptionKeyChange, keyChangeFromApp});
                }
                // Saved so that resolveDialogTag can build the failure message once openDialog
                // asks for it.
                failureCode = result;
                super.openDialog("updatehelper.update_failed", false);
            }
        } else if (updateInfoCheck) {
            finish();
        } else {
            handleSimState();
        }

        if (activationType == 11) {
            AppState.getInstance();
        }

        // Runs after any branch above, so a successful type-12 activation is tracked even while
        // the SIM handling continues.
        if (activationType == 12
            && result == -1)  {
            TrackingHelper.getInstance().trackEvent(17);
        }
    }

    private void handleSimState() {
        // If no SIM is loaded, the activity simply finishes. With a SIM, action 0 finishes, 1 asks
        // for confirmation, and 2 starts registration and finishes. Any other value leaves the
        // activity open.
        if (OnSimStateChangedReceiver.isSimLoaded(this)) {
            switch (ApplicationSettings.getInstance().getPendingSmsRegistrationAction()) {
            case 0:
                finish();
                break;
            case 1:
                super.openDialog("updatehelper.confirm_msisdn_registration", false);
                break;
            case 2:
                MsisdnRegistrationHelper.startRegistration(this);
                finish();
                break;
            default:
                break;
            }
        } else {
            finish();
        }
    }

    @Override
    protected final String resolveDialogTag(final String dialogTag) {
        // Maps each tag to the dialog factory that builds it. Unknown tags return null.
        if ("updatehelper.update_started".equals(dialogTag)) {
            return AppDialog.showTypeOneDialog(
                startingDialog,
                "updatehelper.update_started",
                this,
                this);
        } else if ("updatehelper.downloading_sw".equals(dialogTag)) {
            final Bundle argsDownloading = new Bundle();
            // Integer division, so a size of 1536000 becomes 1500 and anything under 1024 becomes
            // 0.
            argsDownloading.putInt("param1", newSwSize / 1024);
            return AppDialog.showUpdateDialog(
                argsDownloading,
                "updatehelper.downloading_sw",
                this,
                this);
        } else if ("updatehelper.confirm_sw_install".equals(dialogTag)) {
            return AppDialog.showTypeThreeDialog(
                203,
                null,
                "updatehelper.confirm_sw_install",
                this,
                this);
        } else if ("updatehelper.confirm_subscription_key_change".equals(dialogTag)) {
            return AppDialog.showTypeThreeDialog(
                209,
                null,
                "updatehelper.confirm_subscription_key_change",
                this,
                this);
        } else if ("updatehelper.confirm_sw_dl".equals(dialogTag)) {
            final Bundle args = new Bundle();
            args.putString("param1", newSwVersion);
            args.putInt("param2", newSwSize / 1024);

            return AppDialog.showTypeThreeDialog(
                202,
                args,
                "updatehelper.confirm_sw_dl",
                this,
                this);
        } else if ("updatehelper.subs_removed".equals(dialogTag)) {
             return UiHelper.showErrorMessageForCode(
                 -20,
                 this,
                 this,
                 "updatehelper.subs_removed");
        } else if ("updatehelper.update_failed".equals(dialogTag)) {
            return UiHelper.showErrorMessageForCode(
                failureCode,
                this,
                this,
                "updatehelper.update_failed");
        } else if ("updatehelper.confirm_msisdn_registration".equals(dialogTag)) {
            return AppDialog.showTypeThreeDialog(
                207,
                null,
                "updatehelper.confirm_msisdn_registration",
                this,
                this);
        }
        return null;
    }

    @Override
    public final void onButtonResult(final int result, final String dialogTag) {
        // The superclass handles the result first, then the branch for the answered dialog runs.
        super.onButtonResult(result, dialogTag);

        if ("updatehelper.confirm_sw_dl".equals(dialogTag)) {
            // Result 2 takes the updater and switches to the download dialog. If the updater is
            // held elsewhere it finishes with 10, and any other answer finishes with 12.
            if (result == 2) {
                final boolean acquired = UpdaterManagerClient.getInstance().tryAcquire(UpdateHelperActivity.class);
                if (acquired) {
                    super.openDialog("updatehelper.downloading_sw", false);
                    UpdaterManagerClient.getInstance().postCancelled();
                } else {
                    finishWithResult(10);
                }
            } else {
                finishWithResult(12);
            }
        } else if ("updatehelper.confirm_sw_install".equals(dialogTag)) {
            if (result == 2) {
                PackageInstallHelper.launchInstaller(
                    this,
                    PackageInstallHelper.getPendingFilePath());
                finishWithResult(11);
            } else {
                // A declined install removes the downloaded file and finishes with 13.
                PackageInstallHelper.deletePendingFile();
                finishWithResult(13);
            }
        } else if ("updatehelper.confirm_subscription_key_change".equals(dialogTag)) {
            final boolean withAppKey = keyChangeFromApp;

            // Notification -40 is cancelled on result 2, or on 3 when the change came from the
            // app.
            if (result == 2
                || (result == 3 && withAppKey)) {
                final NotificationHelper notHelper = new NotificationHelper(
                    MobileSecurityApplication.getInstance());
                notHelper.notificationManager.cancel(-40);
            }

            // An accepted change stores the key and makes it the key to send. It re-initializes
            // SMS activation when the change came from the app, then restarts the update with
            // starting dialog 3. Any other answer just finishes.
            if (result == 2 && subscriptionKeyChange != null) {
                ApplicationSettings.getInstance().setLongSubscriptionNumber(subscriptionKeyChange);
                subscriptionKey = subscriptionKeyChange;

                if (withAppKey) {
                    MobileSecurityApplication.getInstance();
                    SmsActivationHandler.initialize();
                }
                startingDialog = 3;
                startUpdateIfNeeded();
            } else {
                finish();
            }
        } else if ("updatehelper.subs_removed".equals(dialogTag)) {
            final Intent intent = new Intent(
                MobileSecurityApplication.getInstance(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if ("updatehelper.update_failed".equals(dialogTag)) {
            finish();
        } else if ("updatehelper.confirm_msisdn_registration".equals(dialogTag)) {
            // Both results 2 and 3 cancel notification -16, but only 2 starts registration. Every
            // other result counts as a dismissal.
            if (result == 2
                || result == 3) {
                final NotificationHelper notHelper
                    = new NotificationHelper(MobileSecurityApplication.getInstance());
                notHelper.notificationManager.cancel(-16);
            }
            final ApplicationSettings settings = ApplicationSettings.getInstance();

            if (result == 2) {
                MsisdnRegistrationHelper.startRegistration(this);
            } else {
                settings.incrementPendingSmsRegistrationActionDismissalCount();
            }

            finish();
        }
    }

    @Override
    public final void onMessage(final AppDialogEvent event) {
        // Updater messages only move the progress shown in the dialog.
        AppDialog.updateProgress(event);
    }

    @Override
    public final void onStateChanged(final int state) {
        // State 1 posts the subscription key, or null and false when there is none. The flag is
        // true only for a 28-character key, and any other state ends the flow with that state as
        // the result.
        if (state == 1) {
            if (subscriptionKey == null || subscriptionKey.length() == 0) {
                UpdaterManagerClient.getInstance().postEvent(null, false);
            } else {
                UpdaterManagerClient.getInstance().postEvent(subscriptionKey,
                    subscriptionKey.length() == 28);
                // A key that came from a key change is sent once, then cleared so that a later
                // state 1 posts null.
                if (subscriptionKeyChange != null) {
                    subscriptionKey = null;
                }
            }
        } else {
            finishWithResult(state);
        }
    }

    @Override
    public final void onEvent(final int result, final UpdateInfo info) {
        // Result 1 stores the software details. If the updater cannot be acquired the method
        // returns and leaves the current dialog up, and any other result finishes with that value.
        if (result == 1) {
            newSwVersion = info.fileName;
            newSwSize = info.fileSize;
            newSwForced = info.needsRestart;

            final boolean acquired = UpdaterManagerClient.getInstance().tryAcquire(UpdateHelperActivity.class);

            if (!acquired) {
                return;
            }

            if (updateInfoCheck) {
                finishWithResult(-1);
            } else {
                // Unless the activation type is 11, the remote settings service is started with
                // its notification extra before the updater is told to stop.
                if (activationType != 11){
                    final Intent scheduleIntent = new Intent(this, RemoteSettingsService.class);
                    scheduleIntent.putExtra("rss.extra.show_notification", true);
                    startService(scheduleIntent);
                }
                UpdaterManagerClient.getInstance().postStopped();
            }
        } else {
            finishWithResult(result);
        }
    }

    @Override
    public final void onProgress(final int progress) {
        // Progress 1 is treated as success and maps to result -1, and any other value becomes the
        // result unchanged.
        if (progress == 1) {
            AppState.getInstance();
            finishWithResult(-1);
        } else {
            finishWithResult(progress);
        }
    }

    @Override
    public final void onError(final int error) {
        // Error 1 launches the installer on the pending file and finishes with 11, and other
        // errors finish with their own code.
        if (error == 1) {
            PackageInstallHelper.launchInstaller(
                this,
                PackageInstallHelper.getPendingFilePath());
            finishWithResult(11);
        } else {
            finishWithResult(error);
        }
    }
};
