/*
 * Shows the dialog_enable_device_admin layout with OK and Cancel buttons. OK reports RESULT_OK and
 * Cancel reports BUTTON_NEGATIVE. BaseDialog.onDismiss delivers the code to the nearest
 * DialogResultListener among the parent fragments, or else to the activity.
 */
package com.telteno.ms.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.ms.telteno_pc.R;

public class EnableDeviceAdministratorDialog extends BaseDialog
	implements View.OnClickListener
{
	public EnableDeviceAdministratorDialog() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_enable_device_admin, container);

		View title = view.findViewById(R.id.enable_device_admin_title);
		title.setActivated(true);

		view.findViewById(R.id.buttonOK).setOnClickListener(this);
		view.findViewById(R.id.buttonCancel).setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.buttonOK) {
			setResultCode(Activity.RESULT_OK);
			dismiss();
		}
		else if (view.getId() == R.id.buttonCancel) {
			setResultCode(DialogInterface.BUTTON_NEGATIVE);
			// BUTTON_NEGATIVE equals BaseDialog's starting value, so closing without OK reports
			// the same code as Cancel.
			dismiss();
		}
	}
}
