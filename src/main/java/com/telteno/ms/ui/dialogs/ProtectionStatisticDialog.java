/*
 * Shows a full-screen protection statistics view with a single close button that reports
 * RESULT_OK. onCreate applies the full_screen_dialog theme, and onCreateView inflates the layout
 * and hides its header image. onStart then stretches the dialog window to fill the screen.
 */
package com.telteno.ms.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.telteno.ms.telteno_pc.R;

public class ProtectionStatisticDialog extends BaseDialog implements View.OnClickListener {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.full_screen_dialog);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_protection_statistic, container);
        view.findViewById(R.id.button_close).setOnClickListener(this);
        getResources();
        final ImageView headerImageView = (ImageView) view.findViewById(R.id.header_background);
        // GONE hides the header background and also removes the space it would take in the layout.
        headerImageView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        // getDialog can be null, so the window is resized only when a dialog exists; -1 is
        // ViewGroup.LayoutParams.MATCH_PARENT for both width and height.
        if (dialog!= null) {
            final Window dialogWindow = dialog.getWindow();
            dialogWindow.setLayout(-1, -1);
        }
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.button_close) {
            setResultCode(Activity.RESULT_OK);
            dismiss();
        }
    }
}
