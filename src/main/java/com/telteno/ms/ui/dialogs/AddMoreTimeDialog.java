/*
 * Lets the user grant extra usage time from a 10–60 minute picker and adds it to the stored ad-hoc
 * time setting. OK reads the picked minutes, updates Setting.AD_HOC_TIME through the access
 * manager's usage tracker and reports RESULT_OK. Cancel reports BUTTON_NEGATIVE.
 */
package com.telteno.ms.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.telteno.ms.telteno_pc.R;

import app.core.ApplicationControl.Setting;
import app.core.AppAccessManager;
import app.core.FeatureSettings;

public class AddMoreTimeDialog extends BaseDialog implements View.OnClickListener {
	
	private final String logTag = "AddMoreTimeDialog";

	/**
	 * number picker.
	 */
	private NumberPicker numberPicker;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_more_time, container);

		view.findViewById(R.id.title).setOnClickListener(this);
		view.findViewById(R.id.ok).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);

		numberPicker = (NumberPicker) view.findViewById(R.id.add_more_time_picker);

		int duration = 10;
		String[] minutes = new String[6];

		// Fills the labels "10", "20" … "60", so picker index i shows (i+1)*10 minutes.
		for (int i=0; i<6; i++) {
			minutes[i] = Integer.valueOf(duration).toString();
			duration += 10;
		}

		numberPicker.setValue(0);
		numberPicker.setDisplayedValues(minutes);
		numberPicker.setMaxValue(5);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.ok) {
			int index = numberPicker.getValue();

			String[] allowedList = numberPicker.getDisplayedValues();
			// The minutes are parsed back from the displayed label, so the labels built in
			// onCreateView and this calculation must stay in step.
			int allowedTime = Integer.parseInt(allowedList[index]);

			AppAccessManager amc = FeatureSettings.getInstance().getAppControlHelper();
			Integer storedTime = amc.usageTracker.getSettingInteger2(Setting.AD_HOC_TIME);
			// A missing stored value counts as zero.
			int currentTime = storedTime != null ? storedTime.intValue() : 0;

			int newTime = currentTime + (allowedTime * 60*1000);
			// The time still remaining is subtracted from the new total. For example, 600000 ms
			// stored, "30" picked (1800000 ms) and 300000 ms remaining give 600000 + 1800000 -
			// 300000 = 2100000 ms.
			newTime += -amc.getRemainingTimeMillis();

			amc.usageTracker.setSettingInteger(Setting.AD_HOC_TIME, newTime);
			setResultCode(Activity.RESULT_OK);
			dismiss();
		}
		else if (v.getId()==R.id.cancel) {
			setResultCode(DialogInterface.BUTTON_NEGATIVE);
			dismiss();
		}
		else if (v.getId()==R.id.title){
			getResources();
		}
	}
}
