/*
 * Confirms logging out. The description is built with String.format, inserting the service name
 * into the ACCOUNT_DETAILS_LOG_OUT_DESC text. OK calls UiHelper.resetAppAndRestart with the
 * hosting activity, and Cancel only closes the dialog.
 */
package com.telteno.ms.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.UiHelper;

public class LogOutDialog extends BaseDialog implements View.OnClickListener {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.dialog_log_out, container);
        root.findViewById(R.id.buttonOK).setOnClickListener(this);
        root.findViewById(R.id.buttonCancel).setOnClickListener(this);
        ((TextView) root.findViewById(R.id.textLogOutDesc)).setText(String.format(getString(R.string.ACCOUNT_DETAILS_LOG_OUT_DESC), getString(R.string.SAFE_SERVICE_NAME)));
        return root;
    }

    @Override
    public void onClick(final View view) {
        // No result code is set on either path, and the reset is started before the dialog is
        // dismissed.
        if (view.getId() == R.id.buttonOK) {
            UiHelper.resetAppAndRestart(getActivity());
        }
        dismiss();
    }
}
