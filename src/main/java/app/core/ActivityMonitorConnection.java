/*
 * Connects an activity monitor service to a MonitorService. On connect, the binder is wrapped as
 * that service's remote interface and onRemoteConnected is called. On disconnect, remote is set
 * back to null.
 */
package app.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ActivityMonitorConnection implements ServiceConnection {
    private MonitorService service;

    ActivityMonitorConnection(MonitorService service) {
        this.service = service;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        componentName.getClassName();
        this.service.remote = IActivityMonitor.ActivityMonitorStub.asInterface(iBinder);
        this.service.onRemoteConnected();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        componentName.getClassName();
        this.service.remote = null;
    }
}
