/*
 * Shows a description and step text filled from resources, with Settings and Close buttons.
 * newInstance stores the caller's Bundle as arguments. onCreateView formats the texts with the
 * long app name and uses the boolean under key "uifg" to choose between two step texts. Settings
 * reports RESULT_OK and Close reports BUTTON_NEGATIVE.
 */
package com.telteno.ms.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

public class DeviceComplianceDialog extends BaseDialog implements View.OnClickListener {
	
    private View settingsButton, closeButton;

    public static DeviceComplianceDialog newInstance(Bundle settings){

    	settings.containsKey("uifg");

        // Create a new instance
        DeviceComplianceDialog dialog = new DeviceComplianceDialog();
        dialog.setArguments(settings);

        return dialog;
    }

    public DeviceComplianceDialog() {
		initDialog();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_device_compliance, container);

        settingsButton = view.findViewById(R.id.buttonSettings);
        closeButton = view.findViewById(R.id.buttonClose);

        settingsButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Without arguments, the description and steps keep whatever text the layout defines.
        if (getArguments()!=null) {
            // display app name in String resource
            boolean canUnPair = getArguments().getBoolean("uifg", false);
            String appName = getString(R.string.APP_NAME_LONG);
            TextView description = (TextView) view.findViewById(R.id.device_compliance_description);
            description.setText(getString(R.string.DEVICE_COMPLIANCE_DESCRIPTION, appName));
            TextView steps = (TextView) view.findViewById(R.id.device_compliance_steps);
            // A missing "uifg" key reads as false, so the UNKNOWN steps text is used unless the
            // caller sets it to true.
            int stringId = canUnPair ? R.string.DEVICE_COMPLIANCE_STEPS_KNOWN : R.string.DEVICE_COMPLIANCE_STEPS_UNKNOWN;
            // The steps text gets the Settings label and the long app name as its two format
            // arguments.
            steps.setText(getString(stringId, getString(R.string.SETTINGS), appName));
        }
        return view;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == settingsButton.getId()) {
			setResultCode(Activity.RESULT_OK);
			dismiss();
		}
		else if (view.getId() == closeButton.getId()) {
			setResultCode(DialogInterface.BUTTON_NEGATIVE);
			dismiss();
		}
	}
}
