package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.HashSet;
import java.util.Set;

/**
 * Binds services and keeps track of the connections that are bound.
 */
public final class ServiceBinder {
    private static Set<ServiceConnection> bound;

    private ServiceBinder() {
    }

    public static synchronized void init() {
        if (bound == null) {
            bound = new HashSet<ServiceConnection>();
        }
    }

    /** Binds the service; the connection is kept only when the bind succeeds. */
    public static boolean bind(Context context, Intent intent, ServiceConnection connection, int flags) {
        init();
        boolean ok = context.bindService(intent, connection, flags);
        if (ok) {
            synchronized (ServiceBinder.class) {
                bound.add(connection);
            }
        }
        return ok;
    }

    /** Forgets a connection that was unbound. */
    public static synchronized void unbind(ServiceConnection connection) {
        init();
        bound.remove(connection);
    }
}
