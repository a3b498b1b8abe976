/*
 * Runs an ActivationEngine inside an Android service. Each start command begins at the key step
 * only when the stored service state is Undefined, and otherwise stops at once. The engine's
 * onFinished stops the service.
 */
package com.telteno.ms.activation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.UpdateStatusMonitor;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ServiceState;

public class ActivationService extends Service implements ActivationEngine.IObserver {
	
	private ActivationEngine engine;
	/**
	 * Static, so a start command that arrives while a pass is under way is ignored; onCreate and
	 * onDestroy reset it.
	 */
	private static boolean running = false;
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		engine = new ActivationEngine(this);
		running = false;
		
	}
	
	@Override
	public void onDestroy() {
		
		running = false;
		
		super.onDestroy();
	}
	
	@Override
	public final void onFinished() {
		
		stopSelf();
	}

	/** This build is the subscription edition, which activates; a free edition is another build. */
	public static boolean isFreeEdition() {
		return false;
	}

	public static boolean isRunning() {
		return running;
	}

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	
		if (!running) {
			running = true;
			
			ApplicationSettings.getInstance().refresh();
			// Activation only runs while no service state has been stored yet
			if (UpdateStatusMonitor.getInstance().updateInfo.getServiceState() == ServiceState.Undefined) {
				engine.steps.get(ActivationEngine.STEP_GET_KEY).execute();
			} else {
				engine.service.onFinished();
			}
		}
		
		// Sticky, so the system may restart the service after killing it.
		return START_STICKY;
	}

}
