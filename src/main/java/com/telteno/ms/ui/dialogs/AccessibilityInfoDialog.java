/*
 * Shows an information dialog and reports the user's choice through BaseDialog's result mechanism.
 * Its description is filled from a string resource with the long app name and the OK button's own
 * label. OK reports RESULT_OK and Cancel reports BUTTON_NEGATIVE. BaseDialog.onDismiss then hands
 * that code to the nearest DialogResultListener.
 */
package com.telteno.ms.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

public class AccessibilityInfoDialog extends BaseDialog implements View.OnClickListener {

    private View cancelButton;
    private Button okButton;

    public AccessibilityInfoDialog() {
    }

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_accessibility_info, container);

        okButton = (Button) view.findViewById(R.id.ok);
        cancelButton = (View) view.findViewById(R.id.cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.accessibility_info_title);
        title.setActivated(true);

        String appName = getString(R.string.APP_NAME_LONG);
        // The label is read from the inflated button, so the description names the button exactly
        // as the layout shows it.
        CharSequence buttonName = okButton.getText();
        TextView desc = (TextView) view.findViewById(R.id.accessibility_info_desc);
        desc.setText(getString(R.string.ACCESSIBILITY_INFO_DESC, appName, buttonName));

        return view;
	}

	@Override
	public void onClick(View view) {
        if (view.getId()==okButton.getId()) {
            setResultCode(Activity.RESULT_OK);
            dismiss();
        }
		else if (view.getId()==cancelButton.getId()) {
            // BUTTON_NEGATIVE is also BaseDialog's starting value, so closing the dialog without
            // tapping OK reports the same code as Cancel.
            setResultCode(DialogInterface.BUTTON_NEGATIVE);
            dismiss();
        }
	}

}
