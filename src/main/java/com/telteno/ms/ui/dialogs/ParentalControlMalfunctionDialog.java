/*
 * Shows a parental-control malfunction notice, with its description formatted with the long app
 * name, and offers activate and turn-off buttons. They report RESULT_OK and -2 respectively, then
 * close the dialog.
 */
package com.telteno.ms.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

public class ParentalControlMalfunctionDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Held as fields so that onClick can compare the clicked view's id against them; both are null
     * before onCreateView runs.
     */
    private Button activateButton;
    private Button turnOffButton;

    /**
     * The result starts as -3, so it stays -3 unless one of the two buttons overwrites it.
     */
    public ParentalControlMalfunctionDialog() {
        resultCode = -3;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_parental_control_malfunction, container);
        activateButton = (Button) view.findViewById(R.id.buttonActivate);
        turnOffButton = (Button) view.findViewById(R.id.buttonTurnOff);
        activateButton.setOnClickListener(this);
        turnOffButton.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.pc_malfunction_description)).setText(getString(R.string.PC_MALFUNCTION_DESC, getString(R.string.APP_NAME_LONG)));
        return view;
    }

    @Override
    public void onClick(final View view) {

        // Clicks from any other view neither set a result nor close the dialog.
        if (view.getId() == activateButton.getId()) {
            setResultCode(Activity.RESULT_OK);
            dismiss();
        }
        else if (view.getId() == turnOffButton.getId()) {
            setResultCode(-2);
            dismiss();
        }
    }
}
