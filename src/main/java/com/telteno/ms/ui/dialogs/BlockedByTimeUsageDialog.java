/*
 * Shows the blocked_by_time_usage layout with two buttons. add_more_time reports RESULT_OK and ok
 * reports BUTTON_NEGATIVE, both delivered through BaseDialog's result mechanism.
 */
package com.telteno.ms.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.ms.telteno_pc.R;

public class BlockedByTimeUsageDialog extends BaseDialog implements View.OnClickListener {
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.blocked_by_time_usage, container);
		view.findViewById(R.id.ok).setOnClickListener(this);
		view.findViewById(R.id.add_more_time).setOnClickListener(this);
		return view;
	}

	public BlockedByTimeUsageDialog() {
		initDialog();
	}

	@Override
	public void onClick(View view) {
		if (view.getId()==R.id.add_more_time) {
	        setResultCode(Activity.RESULT_OK);
	        dismiss();
	    }
		else if (view.getId()==R.id.ok) {
			// The ok button reports the negative code. Only add_more_time yields RESULT_OK, so a
			// caller testing for RESULT_OK reacts to that button alone.
			setResultCode(DialogInterface.BUTTON_NEGATIVE);
			dismiss();
		}
	}
}
