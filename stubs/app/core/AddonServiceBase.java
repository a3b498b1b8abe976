// Stand-in for the third-party browser's add-on SDK (no reachable registry serves it): the service
// that a host browser binds, one BrowserSession per browser window. The host's window id comes in
// the bind intent's "browser_id" extra.
package app.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.SparseArray;

import com.telteno.ms.dolphin.MsAddonService;

public abstract class AddonServiceBase extends Service {

    protected final SparseArray<BrowserSession> sessions = new SparseArray<BrowserSession>();
    private final Binder binder = new Binder();

    protected abstract void attachSession(BrowserSession session);

    protected abstract void detachSession();

    @Override
    public IBinder onBind(Intent intent) {
        int browserId = intent.getIntExtra("browser_id", 0);
        BrowserSession session = sessions.get(browserId);
        if (session == null) {
            session = new BrowserSession(browserId);
            session.addonService = (MsAddonService) this;
            sessions.put(browserId, session);
        }
        attachSession(session);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        detachSession();
        sessions.remove(intent.getIntExtra("browser_id", 0));
        return false;
    }

    @Override
    public void onDestroy() {
        sessions.clear();
        super.onDestroy();
    }
}
