/*
 * Runs each alert send on its own HandlerThread. Each 5103 message pushes the ten-minute restart
 * alarm back, picks the text from whichever feature is available and starts an SmsSendThread. That
 * thread is given a broadcast PendingIntent for the action the alert receiver listens on.
 * onStartCommand begins a round only when none is active, handleSendResult decides between
 * stopping, waiting and retrying, and setSuspended pauses or resumes the round. The wake lock is
 * held from onCreate until onDestroy.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.engine.SimHandler;
import com.telteno.ms.telteno_pc.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Sends the SIM-changed alert SMS and retries while it cannot be delivered.
 */
public class SimChangedAlertService extends Service implements Handler.Callback {
    private HandlerThread handlerThread;
    Handler handler;
    private PendingIntent alarmIntent = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * While true, failed sends are not retried and queued sends are removed.
     */
    boolean suspended = false;
    /**
     * True from building a send until its result arrives.
     */
    boolean alertSent = false;
    /**
     * Failed sends counted in the current round.
     */
    int retryAttempts = 0;
    /**
     * True while a round is in progress; guarded by the service's monitor.
     */
    boolean started = false;
    Integer startId = 0;
    boolean phoneListening = false;
    /**
     * Registered both for the send-result action and for airplane mode changes.
     */
    private final AlertReceiver airplaneReceiver = new AlertReceiver(this);
    ServiceStateListener phoneStateListener = new ServiceStateListener(this);

    /**
     * Runs on each SMS send result. On success the service stops with the latest start id, which
     * stops nothing if a newer start has arrived. Other results are retried up to four times, 5 s
     * apart, unless suspended; after that the restart alarm begins a new round.
     */
    static void handleSendResult(SimChangedAlertService service, int resultCode) {
        service.alertSent = false;
        // -1: the SMS was sent
        if (resultCode == -1) {
            service.retryAttempts = 0;
            SimHandler simHandler = SimHandler.getInstance(service);
            if (simHandler != null) {
                simHandler.onAlertSent();
            }
            synchronized (service) {
                service.started = false;
                service.stopSelf(service.startId.intValue());
            }
            return;
        }
        // Example: the first send plus four retries gives five sends. The fifth failure finds
        // retryAttempts at 4 and ends the round. A failure while suspended with fewer than four
        // attempts does nothing until setSuspended(false).
        if (service.retryAttempts < 4 && !service.suspended) {
            // 4: no mobile service, wait for the service state to change
            if (resultCode == 4) {
                ((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE))
                        .listen(service.phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
                service.phoneListening = true;
                return;
            }
            service.retryAttempts++;
            Message retry = service.handler.obtainMessage(5103);
            service.handler.sendMessageDelayed(retry, 5000L);
        } else if (service.retryAttempts >= 4) {
            synchronized (service) {
                service.started = false;
            }
        }
    }

    /**
     * Only resets the flag and always returns false.
     */
    static boolean clearPhoneListening(SimChangedAlertService service) {
        service.phoneListening = false;
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Messages run on this thread, so sends and retries stay off the main thread.
        handlerThread = new HandlerThread("SimChangedAlertServiceThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);

        // Restarts this service when the alarm fires
        Intent stopIntent = new Intent(this, SimChangedAlertService.class);
        alarmIntent = PendingIntent.getService(this, 0, stopIntent, 0x10000000 | PendingIntent.FLAG_IMMUTABLE);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // Held until onDestroy, so it covers every send and retry of the service's life.
            wakeLock = pm.newWakeLock(1, "SimChangedAlertService");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }

        // The overload with an export flag exists from API 33; there the receiver accepts only
        // this app's broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(airplaneReceiver, new IntentFilter("sim_changed_alert_handler"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(airplaneReceiver, new IntentFilter("sim_changed_alert_handler"));
        }
        // The same receiver also hears airplane mode changes; the single unregisterReceiver in
        // onDestroy removes both registrations.
        registerReceiver(airplaneReceiver, new IntentFilter("android.intent.action.AIRPLANE_MODE"));
        // Arms the restart alarm before the first send runs.
        scheduleAlarm();
    }

    @Override
    public void onDestroy() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null && alarmIntent != null) {
            // Cancelling the alarm keeps a stopped service from being started again ten minutes
            // later.
            alarmMgr.cancel(alarmIntent);
        }
        unregisterReceiver(airplaneReceiver);
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Quitting the looper drops any queued retry.
        handlerThread.getLooper().quit();
        handlerThread = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Only a start while no alert is under way sends it: the first one, or the restart alarm's
        // once the retries ran out. Other starts just record the newest start id used by stopSelf.
        synchronized (this) {
            this.startId = startId;
            if (!started) {
                retryAttempts = 0;
                handler.sendEmptyMessage(5103);
                started = true;
            }
        }
        return 3;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 5103:
                // Each send moves the restart alarm to ten minutes after this attempt, so it fires
                // only once the round has been quiet that long.
                scheduleAlarm();
                alertSent = true;
                AntiTheftManager atm = AntiTheftManager.getInstance();
                AntiTheftSettings settings = atm.getRemoteCommandHandler();
                MobileSecurityApplication app = MobileSecurityApplication.getInstance();
                String messageBody = null;
                // The anti-theft text wins when both features are available.
                if (FeatureType.Checker.getInstance().isAvailable(app, FeatureType.ANTI_THEFT)) {
                    messageBody = getString(R.string.ANTITHEFT_SIM_CHANGED_SMS_MESSAGE);
                } else if (FeatureType.Checker.getInstance().isAvailable(app, FeatureType.FINDER)) {
                    messageBody = String.format(getString(R.string.FINDER_SIM_CHANGED_SMS_MESSAGE), getString(R.string.FEATURE_FINDER));
                }
                String destination = settings.getSmsAlertNumber();
                // Without a trusted number or a text there is nothing to send: stop instead of
                // retrying for ever.
                if (TextUtils.isEmpty(destination) || messageBody == null) {
                    synchronized (this) {
                        started = false;
                        stopSelf(startId.intValue());
                    }
                    return true;
                }
                ArrayList aliases = new ArrayList();
                // The broadcast is limited to this package, so the result goes to the receiver
                // registered in onCreate.
                aliases.add(PendingIntent.getBroadcast(this, 0,
                        new Intent("sim_changed_alert_handler").setPackage(getPackageName()), 1073741824 | PendingIntent.FLAG_IMMUTABLE));
                SmsSendThread smsTask = new SmsSendThread(destination, messageBody, aliases);
                smsTask.start();
                return true;
            default:
                // Other message codes are left to the handler's default handling.
                return false;
        }
    }

    /**
     * Uses the same monitor as the start and stop blocks. Suspending removes queued sends but not
     * one already handed to its thread. Resuming grants a fresh four retries and sends again after
     * 10 seconds.
     */
    final synchronized void setSuspended(boolean suspend) {
        suspended = suspend;
        if (suspend) {
            handler.removeMessages(5103);
        } else {
            retryAttempts = 0;
            handler.sendEmptyMessageDelayed(5103, 10000);
        }
    }

    private void scheduleAlarm() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null && alarmIntent != null) {
            // set replaces any earlier alarm for the same PendingIntent, so only one restart is
            // pending; 600000 ms is ten minutes.
            alarmMgr.set(1, Calendar.getInstance().getTimeInMillis() + 600000, alarmIntent);
        }
    }
}
