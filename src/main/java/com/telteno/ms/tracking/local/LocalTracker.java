/*
 * Turns tracking events into stored statistics and serves statistics requests, doing all database
 * work on its own HandlerThread. dispatchEvent maps event ids 11, 32 and 33 to save messages
 * carrying the id in arg1, plus the result code and package name for 33; handleMessage builds a
 * StatisticsItem from them and passes it to StatisticsManager. requestStatistics keeps the caller
 * only through a WeakReference and queues a 30-day load, so onStatisticsReady runs on the handler
 * thread. One looper handles messages in order, so saves and loads run one at a time.
 */
package com.telteno.ms.tracking.local;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.telteno.ms.cryptography.DataEncryptor;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.tracking.ITrackingHelper;
import com.telteno.ms.ui.ProtectionStatisticsFragment;

import java.lang.ref.WeakReference;

import app.core.ClockOffset;

/**
 * Local tracker implementation
 */
public class LocalTracker implements ITrackingHelper, LocalStatsManager, Handler.Callback {
	
	// Local statistics constants
	private final static int STATS_MESSAGE_REQUEST_STATS = 1;
	private final static int STATS_MESSAGE_SAVE_ITEM = 2;	
	
	// Back reference to the application object
	private final MobileSecurityApplication mApplication ;
	private final DataEncryptor mDataEncryptor;
	private final Handler mHandler;
	private final StatisticsManager mStatisticsManager;
	
	// External callback object request pending
	private WeakReference<LocalStatsManager.ICallBack> callbackRef = new WeakReference<LocalStatsManager.ICallBack> (null);
	
	public LocalTracker(MobileSecurityApplication application){
		mApplication = application;
		mStatisticsManager = new StatisticsManager(mApplication);
		// The thread must be started before getLooper, which returns null for a thread that is not
		// running.
		HandlerThread thread = new HandlerThread("local tracker");
		thread.start();
		mHandler = new Handler(thread.getLooper(), this);
		MobileSecurityApplication.getInstance();
		mDataEncryptor = MobileSecurityApplication.getDataEncryptor();
	}

	@Override
	public final void setEnabled(boolean enabled) {
		// Not used by the local tracker.
	}
	
	// Send pending events to local statistics engine.
	@Override
	public final void dispatchEvent(int eventId, Object... eventData) {
		switch (eventId) {		
		case 11: // counted as a BP warning
			Message bpSuspiciousAppMsg = mHandler.obtainMessage(STATS_MESSAGE_SAVE_ITEM, 11, 0);
			mHandler.sendMessage(bpSuspiciousAppMsg);
			break;
			
		case 32: // counted as a BP block
			Message bpRejectedMsg = mHandler.obtainMessage(STATS_MESSAGE_SAVE_ITEM, 32, 0);
			mHandler.sendMessage(bpRejectedMsg);
			break;

		case 33: // AV scan result for a package
			// Event 33 needs a String and an Integer in eventData; a missing element, another type
			// or a null Integer throws here, on the caller's thread.
			String package_name = (String)eventData[0];
			int result_code = (Integer)eventData[1];
			Message avAppResultMsg = mHandler.obtainMessage(STATS_MESSAGE_SAVE_ITEM, 33, result_code, package_name);
			mHandler.sendMessage(avAppResultMsg);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public final void requestStatistics(ProtectionStatisticsFragment caller) {
		// Save the statistics loading callback
		callbackRef = new WeakReference<LocalStatsManager.ICallBack> (caller);
		
		// Initiate load. Actual processing is done in thread and passed back via Handler
		Message msg = mHandler.obtainMessage(STATS_MESSAGE_REQUEST_STATS, 30, 0);
		// Each request replaces the stored callback, so only the latest caller is answered, once
		// per queued load.
		mHandler.sendMessage(msg);		
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case STATS_MESSAGE_SAVE_ITEM:
			ClockOffset clockOffset = ClockOffset.getInstance();
			// The time is offsetMillis unless it equals -1000, in which case the device clock is
			// used.
			StatisticsItem item = new StatisticsItem(clockOffset.offsetMillis == -1000L ? System.currentTimeMillis() : clockOffset.offsetMillis, msg.arg1);
			switch (msg.arg1) {
			case 33:
				item.resultCode = msg.arg2;
				String packageName = (String) msg.obj;
				if (!TextUtils.isEmpty(packageName)) {
					// The name is stored encrypted; if the package is not found, installTime stays
					// null and StatisticsManager skips the item.
					item.packageName = mDataEncryptor.encrypt(packageName);
					PackageManager pm = mApplication.getPackageManager();
					try {
						PackageInfo info = pm.getPackageInfo(packageName, 0);
						item.installTime = info.firstInstallTime;
					} catch (PackageManager.NameNotFoundException e) {
						// Application was removed -> unable to get information
					}
				}
				break;
			default:
				break;
			}
			
			mStatisticsManager.recordItem(item);
			return true;
			
		case STATS_MESSAGE_REQUEST_STATS:
			LocalStatsManager.ICallBack callback = callbackRef.get();
			if(callback != null){
				// If the caller was collected before this message ran, the load is skipped.
				IStatistics stats = mStatisticsManager.loadStatistics(msg.arg1);
				callback.onStatisticsReady(stats.getAvResults(), stats.getBpResults());
			}
			return true;
		}
		// Returning false for other message types lets the Handler fall back to its own
		// handleMessage.
		return false;
	}
}
