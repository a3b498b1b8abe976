/*
 * Shows the protection statistics dialog full screen and closes when the dialog returns any
 * result, first opening the home screen when asked to. Whether to do so comes from the
 * EXTRA_LAUNCH_HOME intent extra, which onCreate reads once into launchHomeOnClose.
 */
package com.telteno.ms.ui;

import android.os.Bundle;

import com.telteno.ms.ui.dialogs.BaseDialog;
import com.telteno.ms.ui.dialogs.ProtectionStatisticDialog;

import app.core.NotificationResources;

public class ProtectionStatisticsActivity extends BaseFullScreenActivity implements BaseDialog.DialogResultListener {

    public static String EXTRA_LAUNCH_HOME = "e1";

    private boolean launchHomeOnClose;

    public ProtectionStatisticsActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchHomeOnClose = getIntent().getBooleanExtra(EXTRA_LAUNCH_HOME, false);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Runs from onPostResume, and only when no dialog with this tag exists, so resuming again
        // does not add a second copy.
        if (getDialogFragmentManager().findFragmentByTag("protection_statistic_dialog") == null) {
            BaseDialog dialog = new ProtectionStatisticDialog();
            dialog.dismissedFlag = true;
            dialog.show(getDialogFragmentManager(), "protection_statistic_dialog");
        }
    }

    @Override
    protected final String resolveDialogTag(String tag) {
        return null;
    }

    @Override
    public final void onDialogResult(String dialogTag, int resultCode, Bundle extra) {
        // Every dialog result, whatever its code, ends the activity; the home intent is started
        // only when the launch extra was true.
        if (launchHomeOnClose) {
            startActivity(NotificationResources.getHomeIntent(this));
        }
        finish();
    }
}
