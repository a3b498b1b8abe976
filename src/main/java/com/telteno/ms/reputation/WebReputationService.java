package com.telteno.ms.reputation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the {@link WebReputationManager} and returns it as the IWebReputation binder.
 * 
 * <h2>Remote Query Page</h2>
 * 
 * Caller app can use binder to query url's.
 * {@link com.telteno.ms.reputation.IRequestCallback IRequestCallback}
 */
public class WebReputationService extends Service {
    private WebReputationManager manager;

	@Override
	public void onCreate() {
		super.onCreate();

		// Created in onCreate, so onBind always returns this one started instance.
		manager = new WebReputationManager(getApplicationContext());
		manager.start2();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command re-checks the categories. START_STICKY can redeliver a null intent,
        // hence the null checks below.
        manager.refresh();
        if (intent != null && 
                intent.getAction() != null && 
                intent.getAction().equals("action_update_imsi_state")) {

            manager.context.getResources();
            manager.context.getResources();
            manager.enabled = true;
        }

        return START_STICKY;
	}

    @Override
    public void onDestroy() {
        // stop only posts FLUSH, which runs on the main thread after this call returns.
        manager.stop();
        manager = null;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return manager;
    }
}
