package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * Tracks the active network for the scan engine. Over mobile data the engine counts as offline
 * unless the allow-mobile-data setting (ULSETT_a3) is on.
 */
public final class NetworkMonitor {
    private static NetworkMonitor instance;

    public enum ConnectionType { NONE, WIFI, MOBILE, OTHER }

    /** Told about every network change seen by register. */
    public abstract static class Listener {
        public abstract void onNetworkChanged(boolean connected, String type, String carrier);
    }

    public volatile ConnectionType connectionType = ConnectionType.NONE;
    public volatile boolean connected = false;
    private volatile boolean enabled = false;
    private final ArrayList<Listener> listeners = new ArrayList<Listener>();

    private NetworkMonitor() {
    }

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /** True once the scan service watches network changes. */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Reads the active network into connected and connectionType. */
    public void update(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            connected = false;
            connectionType = ConnectionType.NONE;
        } else {
            connected = true;
            switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                connectionType = ConnectionType.WIFI;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                connectionType = ConnectionType.MOBILE;
                break;
            default:
                connectionType = ConnectionType.OTHER;
                break;
            }
        }
    }

    /** Updates the state and tells the listeners. */
    public void register(Context context) {
        update(context);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephony != null ? telephony.getNetworkOperatorName() : null;
        ArrayList<Listener> copy;
        synchronized (listeners) {
            copy = new ArrayList<Listener>(listeners);
        }
        for (Listener listener : copy) {
            listener.onNetworkChanged(connected, connectionType.name(), carrier);
        }
    }

    /** True when the engine may go online now. */
    public boolean isOnline(Context context) {
        update(context);
        if (!connected) {
            return false;
        }
        return connectionType != ConnectionType.MOBILE || UltralightSettings.getInstance().getBoolean("ULSETT_a3");
    }
}
