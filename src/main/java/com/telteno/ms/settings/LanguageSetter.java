package com.telteno.ms.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

import app.core.AppState;
import app.core.ClockOffset;

public class LanguageSetter extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		
		int oldMsp = intent.getIntExtra("msp", 0);
		
		boolean requestActivation;
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			requestActivation = bundle.containsKey("automatic_activation");
		} else {
			requestActivation = false;
		}
		
		if (oldMsp != 0 || requestActivation) {
			if (requestActivation) {
				final boolean activate = intent.getBooleanExtra("automatic_activation", false);
				AppState.getInstance().initialized = activate;
			}
			
			final FsmsUpdateInformation updateInfo = FsmsUpdateInformation.getInstance(context);
			updateInfo.clearInfoXml();
			updateInfo.clearPromotionMessaging();
			ApplicationSettings.getInstance().resetSettings();
		}
		
		
		if (bundle != null) {
			if (bundle.containsKey("time")) {
				final long clockOffset = intent.getLongExtra("time", -1000L);
				ClockOffset.getInstance().offsetMillis = clockOffset;
				
				ClockOffset co = ClockOffset.getInstance();
				Date d = (co.offsetMillis != -1000L) ? new Date(co.offsetMillis) : new Date();
				d.toLocaleString();
			}
		}
	}
}
