/*
 * Asks the user to confirm or cancel a Wi-Fi-only setting and returns the answer as a result code:
 * RESULT_OK for OK and -2 for Cancel.
 */
package com.telteno.ms.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telteno.ms.telteno_pc.R;

public class SettingsWifiOnlyDialog extends BaseDialog implements View.OnClickListener {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.dialog_settings_wifi_only, container);
        final Button buttonOk = (Button) root.findViewById(R.id.buttonOK);
        final Button buttonCancel = (Button) root.findViewById(R.id.buttonCancel);
        buttonOk.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(final View view) {
        // Each button sets its own code before dismissing, and -2 matches neither RESULT_OK (-1)
        // nor RESULT_CANCELED (0). Clicks with any other id do nothing and leave the dialog open.
        if (view.getId() == R.id.buttonOK) {
            setResultCode(Activity.RESULT_OK);
            dismiss();
        } else if (view.getId() == R.id.buttonCancel) {
            setResultCode(-2);
            dismiss();
        }
    }
}
