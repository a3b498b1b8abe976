package app.core;

import android.os.Bundle;

import com.telteno.ms.tracking.TrackableActivity;
import com.telteno.ms.ui.dialogs.BaseDialog;
import com.telteno.ms.ui.dialogs.DeviceResetWarningDialog;

/**
 * Shown by a remote reset: tells the user which protection settings were reset, and closes with
 * the notice.
 */
public class ResetWarningActivity extends TrackableActivity implements BaseDialog.DialogResultListener {
    private static final String DIALOG_TAG = "reset_warning.dialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            DeviceResetWarningDialog dialog = new DeviceResetWarningDialog();
            dialog.show(getFragmentManagerCompat(), DIALOG_TAG);
        }
    }

    @Override
    public void onDialogResult(String tag, int resultCode, Bundle resultData) {
        if (DIALOG_TAG.equals(tag)) {
            finish();
        }
    }
}
