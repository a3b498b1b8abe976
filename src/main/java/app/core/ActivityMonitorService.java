package app.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the remote activity monitor (TaskListener) that MonitorService binds.
 */
public class ActivityMonitorService extends Service {
    private TaskListener monitor;

    @Override
    public void onCreate() {
        super.onCreate();
        monitor = new TaskListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return monitor;
    }

    @Override
    public void onDestroy() {
        monitor.stopMonitor();
        super.onDestroy();
    }
}
