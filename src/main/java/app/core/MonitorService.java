/*
 * Keeps a bound remote activity monitor configured with three settings that arrive as intent
 * extras: an exploitation-protection bit mask, secure-browser enforcement and application control.
 * onCreate binds ActivityMonitorService; once connected, registerWithRemote registers the
 * forwarding callback, pushes the settings, starts monitoring and replays any start requested
 * before the connection. handleMessage turns messages 12 and 13 into a
 * PasswordVerificationActivity launch or a verification-failure report. When usage tracking is
 * active, an AttemptTracker counts repeated attempts per package. The service stops itself once
 * every setting is off; if it is destroyed any other way, it opens the home screen and restarts
 * itself with the current settings.
 */
package app.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.telteno.activitymonitor.TaskInfo;
import com.telteno.ms.accessibility.FsAccessibility;
import com.telteno.ms.engine.ProtectionService;
import com.telteno.ms.engine.SecurityCodeCache;
import com.telteno.ms.ui.PasswordVerificationActivity;

import java.util.Date;
import java.util.HashSet;

public class MonitorService extends Service
    implements android.os.Handler.Callback
{

    /**
     * remote stays null until the connection reports in; connection, callback and observer are
     * created here with a back reference to this service.
     */
    public MonitorService()
    {
        remote = null;
        exploitationFlags = 0;
        secureBrowserEnforced = false;
        applicationControlling = false;
        serviceBound = false;
        stopRequested = false;
        startPending = false;
        attemptTracker = null;
        connection = new ActivityMonitorConnection(this);
        callback = new TaskMonitorForwarder(this);
        observer = new UsageChangeObserver(this);
    }

    /**
     * Does nothing while disconnected; if registration returns false, settings are not pushed and
     * monitoring is not started, but a pending start is still replayed; a RemoteException abandons
     * the remaining steps.
     */
    static void registerWithRemote(MonitorService monitorservice)
    {
        if(monitorservice.remote != null)
            try
            {
                if(monitorservice.remote.registerListener(monitorservice.callback))
                {
                    monitorservice.pushSettings();
                    monitorservice.remote.startMonitor();
                }
                if(monitorservice.startPending)
                    monitorservice.startRemote();
            }
            catch(RemoteException remoteexception) { }
    }

    /**
     * Called once the remote monitor has connected.
     */
    final void onRemoteConnected()
    {
        registerWithRemote(this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns null, so the service is used only through startService, not binding.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        handler = new Handler(this);
        // Flag 1 is BIND_AUTO_CREATE; the result is kept so onDestroy unbinds only after a
        // successful bind.
        serviceBound = bindService(new Intent(this, ActivityMonitorService.class), connection, 1);
    }

    @Override
    public void onDestroy()
    {
        // Monitoring is stopped and the listener removed before the connection is unbound.
        if(remote != null)
            try
            {
                remote.stopMonitor();
                remote.unregisterListener(callback);
            }
            catch(RemoteException remoteexception) { }
        if(serviceBound)
            unbindService(connection);
        boolean flag = stopRequested;
        Context context = getApplicationContext();
        int i = exploitationFlags;
        boolean flag1 = secureBrowserEnforced;
        boolean flag2 = applicationControlling;
        super.onDestroy();
        if(!flag)
        {
            // Stopped without request: go home and restart with the same settings
            context.startActivity(UsageStatsTracker.HomeLauncher.buildHomeIntent(context, (HashSet)null));
            // The mask is restored through the enable extra, so onStartCommand ORs it back into
            // the new instance's empty mask.
            Intent intent = new Intent(context, MonitorService.class);
            intent.putExtra("com.telteno.activitymonitor.extra.enableExploitationProtection", i);
            intent.putExtra("com.telteno.activitymonitor.extra.EnableSecureBrowserEnforcement", flag1);
            intent.putExtra("com.telteno.activitymonitor.extra.enableApplicationControlling", flag2);
            context.startService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // This action only starts or defers the remote switch and leaves settings untouched; 3 is
        // START_REDELIVER_INTENT.
        if(intent != null && "action_hjrg45eds_8wmn".equals(intent.getAction()))
        {
            startRemote();
            return 3;
        }
        // Disable bits are cleared before enable bits are set, so with flags 0110, disable 0010
        // and enable 0011 the result is 0100 then 0111.
        if(intent != null && intent.hasExtra("com.telteno.activitymonitor.extra.DisableExploitationProtection"))
        {
            i = intent.getIntExtra("com.telteno.activitymonitor.extra.DisableExploitationProtection", 0);
            if(i != 0)
                exploitationFlags = exploitationFlags & ~i;
        }
        if(intent != null && intent.hasExtra("com.telteno.activitymonitor.extra.enableExploitationProtection"))
        {
            i = intent.getIntExtra("com.telteno.activitymonitor.extra.enableExploitationProtection", 0);
            if(i != 0)
                exploitationFlags = exploitationFlags | i;
        }
        // The true defaults never apply, because each boolean is read only when its extra is
        // present.
        if(intent != null && intent.hasExtra("com.telteno.activitymonitor.extra.EnableSecureBrowserEnforcement"))
            secureBrowserEnforced = intent.getBooleanExtra("com.telteno.activitymonitor.extra.EnableSecureBrowserEnforcement", true);
        if(intent != null && intent.hasExtra("com.telteno.activitymonitor.extra.enableApplicationControlling"))
            applicationControlling = intent.getBooleanExtra("com.telteno.activitymonitor.extra.enableApplicationControlling", true);
        // With everything off, stopRequested keeps onDestroy from restarting the service, and 2 is
        // START_NOT_STICKY.
        if(exploitationFlags == 0 && !secureBrowserEnforced && !applicationControlling)
        {
            stopRequested = true;
            stopSelf(j);
            return 2;
        } else
        {
            // Pushing is a no-op while disconnected; registerWithRemote pushes again once
            // connected.
            pushSettings();
            return 3;
        }
    }

    @Override
    public boolean handleMessage(Message message)
    {
        // On API 21 and later, the message is consumed unprocessed when the SecurityCodeCache has
        // capacity but no entries and DeviceInfo is not ready or not available; the pending flag
        // is cleared only when processing continues.
        if(DeviceInfo.getSdkVersion() >= 21)
        {
            SecurityCodeCache securitycodecache = SecurityCodeCache.getInstance();
            if(securitycodecache.capacity > 0 && securitycodecache.entries.isEmpty() && (!DeviceInfo.isReady() || !DeviceInfo.isAvailable()))
                return true;
        }
        SecurityCodeCache.getInstance().pending = false;
        switch(message.what)
        {
        default:
            throw new IllegalArgumentException((new StringBuilder("unhandled message: ")).append(message.what).toString());

        case 12: // '\f'
            // message.obj must be a TaskInfo; the blocked name comes from the top activity, while
            // attempts are keyed by the base activity's package.
            TaskInfo taskinfo = (TaskInfo)message.obj;
            String s = taskinfo.topActivity.getPackageName();
            // Uses the same lock as updateObserver, which replaces or clears attemptTracker.
            synchronized(this)
            {
                if(attemptTracker != null)
                {
                    // Counts repeated attempts per package; 1 asks again, 2 reports a failure
                    AttemptTracker attempttracker = attemptTracker;
                    String s1 = taskinfo.baseActivity.getPackageName();
                    int i = 0;
                    ClockOverride clockoverride = ClockOverride.getInstance();
                    // ClockOverride time is used unless it equals -1000, in which case TimeSync
                    // supplies the current date.
                    Date date = clockoverride.timeMillis != -1000L ? new Date(clockoverride.timeMillis) : TimeSync.getInstance(this).now();
                    AttemptTracker.AttemptRecord attemptrecord = (AttemptTracker.AttemptRecord)attempttracker.attempts.get(s1);
                    // While each attempt arrives within 45 seconds of the first, the count rises
                    // by one; at count 3 it becomes 4 and yields behavior 1, and any later attempt
                    // yields 2. A gap over 45 seconds, or a non-positive one, removes the record
                    // so the next attempt starts fresh.
                    if(attemptrecord == null)
                    {
                        attempttracker.attempts.put(s1, new AttemptTracker.AttemptRecord(date.getTime()));
                    } else
                    {
                        long l = date.getTime() - attemptrecord.firstAttemptTime;
                        if(attemptrecord.count > 3)
                        {
                            i = 2;
                        } else
                        if(attemptrecord.count == 3)
                        {
                            attemptrecord.count = attemptrecord.count + 1;
                            i = 1;
                        } else
                        if(l > 0L && l <= 45000L)
                            attemptrecord.count = attemptrecord.count + 1;
                        else
                            attempttracker.attempts.remove(s1);
                    }
                    // Behavior is overwritten only while a tracker exists; otherwise it keeps
                    // whatever value the TaskInfo carried.
                    taskinfo.behavior = i;
                }
            }
            int j = taskinfo.behavior;
            // Behavior 2 launches no activity: it broadcasts the failure, records malfunction
            // status and starts ProtectionService.
            if(j == 2)
            {
                Intent intent = new Intent("telteno.CustomBroadcastIntent.password_verification_fail");
                intent.putExtra("extra_lkui86fg.bnrre", true);
                sendBroadcast(intent);
                FeatureSettings.getInstance().getAppControlHelper().usageTracker.setSettingBoolean(ApplicationControl.Setting.MALFUNCTION_STATUS, true);
                ProtectionService.start(this);
            } else
            {
                Intent intent = new Intent(this, PasswordVerificationActivity.class);
                intent.addFlags(0x1c808000);
                intent.putExtra("com.telteno.activitymonitor.extra.BLOCKED_APP_NAME", s);
                // Behavior 1 relaunches verification with the failure-flag extra; any other value
                // shows the screen for a blocked application.
                if(j == 1)
                {
                    intent.putExtra("extra_lkui86fg.bnrre", true);
                    startActivity(intent);
                } else
                {
                    intent.putExtra("com.telteno.activitymonitor.extra.APPLICATION_BEING_BLOCKED", true);
                    startActivity(intent);
                }
            }
            break;

        case 13: // '\r'
            // Message 13 shows the verification screen for a blocked exploiter, with no attempt
            // counting.
            Intent intent1 = new Intent(this, PasswordVerificationActivity.class);
            intent1.addFlags(0x14000000);
            intent1.putExtra("com.telteno.activitymonitor.extra.EXPLOITER_BEING_BLOCKED", true);
            startActivity(intent1);
            break;
        }
        return true;
    }

    /**
     * Refreshes the usage observer first, then sends the three settings; a RemoteException skips
     * the remaining calls.
     */
    final synchronized void pushSettings()
    {
        if(remote != null)
        {
            updateObserver();
            try
            {
                remote.setForegroundWatcherState(exploitationFlags);
                remote.setLauncherMonitor(secureBrowserEnforced);
                remote.setPasswordVerificationMonitor(applicationControlling);
            }
            catch(RemoteException remoteexception) { }
        }
    }

    /**
     * While disconnected, the request is only recorded in startPending, which registerWithRemote
     * replays after connecting.
     */
    final synchronized void startRemote()
    {
        if(remote == null)
        {
            startPending = true;
        } else
        {
            startPending = false;
            try
            {
                remote.switchMonitor();
            }
            catch(RemoteException remoteexception) { }
            updateObserver();
        }
    }

    final synchronized void updateObserver()
    {
        // True when the accessibility path is both supported and enabled.
        boolean flag = FsAccessibility.isJellyBeanSupported(this) && FsAccessibility.isAccessibilityFlagSet(this);
        // Usage tracking is only needed on API 23+ when accessibility is not available
        boolean flag1 = DeviceInfo.getSdkVersion() >= 23 && applicationControlling && !flag;
        AppAccessManager appcontrolhelper = FeatureSettings.getInstance().getAppControlHelper();
        // When tracking is not needed, the tracker is dropped and the usage listener detached, so
        // message 12 keeps the TaskInfo behavior.
        if(!flag1)
        {
            attemptTracker = null;
            appcontrolhelper.usageTracker.removeListener(observer);
            return;
        }
        // The listener is added only when a tracker is created, so repeated calls add it once; the
        // attempt counts restart on every call.
        if(attemptTracker == null)
        {
            attemptTracker = new AttemptTracker();
            appcontrolhelper.usageTracker.addListener(observer);
        }
        attemptTracker.attempts.clear();
    }

    Handler handler;
    IActivityMonitor remote;
    /**
     * Bit mask of exploitation protections; zero means none, and all three settings off stops the
     * service.
     */
    private int exploitationFlags;
    private boolean secureBrowserEnforced;
    private boolean applicationControlling;
    private boolean serviceBound;
    /**
     * Set only when onStartCommand stops the service, telling onDestroy not to restart it.
     */
    private boolean stopRequested;
    /**
     * Set by startRemote while disconnected and cleared when the start is performed.
     */
    boolean startPending;
    private AttemptTracker attemptTracker;
    private final ActivityMonitorConnection connection;
    final TaskMonitorForwarder callback;
    private final UsageChangeObserver observer;
}
