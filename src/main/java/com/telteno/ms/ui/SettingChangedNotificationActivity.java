/*
 * Shows a device-lock warning or a device-reset warning, chosen from the intent's notification
 * type, and finishes as soon as there is nothing to show or the dialog returns a result.
 */
package com.telteno.ms.ui;

import android.os.Bundle;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.dialogs.BaseDialog;
import com.telteno.ms.ui.dialogs.DeviceResetWarningDialog;
import com.telteno.ms.ui.dialogs.ScreenLockDisabledDialog;

import app.core.DeviceAdminManager;

/**
 * Shows the device lock disabled dialog or the device reset warning dialog.
 */
public class SettingChangedNotificationActivity extends BaseFullScreenActivity implements
        BaseDialog.DialogResultListener {

    private final String activityTag = "SettingChangedNotificationActivity";
    private BaseDialog dialog;

    private final String deviceLockDialogTag = "DEVICE_LOCK_DISABLED_DIALOG";
    private final String resetWarningDialogTag = "RESET_WARNING_DIALOG";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When dialogTag is already set, the setup below is skipped and the activity stays open.
        if (null != dialogTag) {
            return;
        }
        final int notificationType = getIntent().getIntExtra("extra_setting_notification_type", 0);
        // For type 50001, if device admin is active and a screen lock is set, the code reaches
        // finish() because there is nothing to warn about.
        if (notificationType == 50001) {
            setContentView(R.layout.lock_screen);

            final DeviceAdminManager dam = DeviceAdminManager.getInstance();
            if (!dam.isAdminActive() || !dam.isScreenLockSet()) {
                switch (getIntent().getIntExtra("extra_setting_notification_feature_type", 0)) {
                    case 1:
                        // Feature type 1 only records the tag; resolveDialogTag is what builds a
                        // dialog for that tag. The dialog field stays null on this path.
                        dialogTag = deviceLockDialogTag;
                        return;
                    case 2:
                        dialog = new ScreenLockDisabledDialog();
                        dialog.dismissedFlag = true;
                        dialog.show(getFragmentManagerCompat(),
                                deviceLockDialogTag);
                        break;
                    default:
                        break;
                }
                return;
            }
        } else if (notificationType == 50002) {
            dialog = new DeviceResetWarningDialog();
            dialog.dismissedFlag = true;
            dialog.show(getFragmentManagerCompat(), resetWarningDialogTag);
            return;
        }
        // Reached for unknown notification types and when the lock check passes.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Finishes whenever no dialog object was created here, which includes the feature type 1
        // path.
        if (null == dialog) {
            finish();
        }
    }

    @Override
    public final void onButtonResult(final int button, final String tag) {

        super.onButtonResult(button, tag);

        finish();
    }

    @Override
    protected final String resolveDialogTag(final String tag) {
        // Only the device-lock tag maps to a dialog (type seven with id 604); any other tag gives
        // null.
        return deviceLockDialogTag.equals(tag) ? AppDialog.showTypeSevenDialog(604, null,
                deviceLockDialogTag, this, this) : null;
    }

    @Override
    public final void onDialogResult(String tag, int result, Bundle extras) {
        // Both dialog tags end the activity; results from other tags are ignored.
        if (deviceLockDialogTag.equals(tag) || resetWarningDialogTag.equals(tag)) {
            finish();
        }
    }

}
