/*
 * Builds a warning from string resources, with the description formatted with the app name. The
 * feature list always holds the screen-lock and security-code entries. The anti-theft, finder and
 * parental-control entries are each added only when FeatureType reports that feature enabled for
 * this context. Close just dismisses and sets no result, leaving BaseDialog's default code.
 */
package com.telteno.ms.ui.dialogs;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

import app.core.TextAppender;
import app.core.FeatureType;

public class DeviceResetWarningDialog extends BaseDialog {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_device_reset_warning, container);

    	((TextView)view.findViewById(R.id.textDeviceResetInfo))
            .setText(String.format(
				getString(R.string.DEVICE_RESET_DIALOG_DESC),
				getString(R.string.APP_NAME)));

    	final TextView features = (TextView)view.findViewById(R.id.textDeviceResetFeatures);
    	SpannableStringBuilder sb = new SpannableStringBuilder();
		TextAppender.append(sb, getString(R.string.DEVICE_RESET_DIALOG_FEATURE_SCREENLOCK));
		// The security-code entry is formatted with the short app name, as is the description
		// above.
		TextAppender.append(sb, String.format(getString(R.string.DEVICE_RESET_DIALOG_FEATURE_SECURITY_CODE), getString(R.string.APP_NAME)));
		// FeatureType.isEnabled is asked each time the view is built, so the list reflects the
		// features enabled at that moment.
		if (FeatureType.ANTI_THEFT.isEnabled(getContext()))
			TextAppender.append(sb, getString(R.string.DEVICE_RESET_DIALOG_FEATURE_AT));
		if (FeatureType.FINDER.isEnabled(getContext()))
			TextAppender.append(sb, getString(R.string.DEVICE_RESET_DIALOG_FEATURE_FINDER));
		if (FeatureType.PARENTAL_CONTROL.isEnabled(getContext()))
			TextAppender.append(sb, getString(R.string.DEVICE_RESET_DIALOG_FEATURE_PC));
		features.setText(sb);
    	
    	view.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			dismiss();
    		}
		});
        
		return view;
	}

}
