// Stand-in for Google's instance-id listener service (Play services GCM, which no reachable
// registry serves). The messaging client starts it when the registration token must be renewed.
package app.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class TokenRefreshListenerService extends Service {
    public static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
