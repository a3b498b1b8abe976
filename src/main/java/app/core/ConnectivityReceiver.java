/*
 * Listens for connectivity-change broadcasts, tells NetworkUtils of each one, and keeps the owning
 * NetworkStateMonitor's connected flag in step with the broadcast, pushing any change to the
 * listener's web view.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.telteno.ms.web.WebView;

/**
 * Broadcast receiver for connectivity changes
 */
final class ConnectivityReceiver
extends BroadcastReceiver
{
    ConnectivityReceiver(NetworkStateMonitor owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Other actions are ignored; the action must be non-null here, since equals is called on
        // it.
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
        {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");

            networkInfo.getTypeName();
            networkInfo.getSubtypeName();

            owner.listener.getWebView();
            NetworkUtils.onConnectivityChanged();

            boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
            // A missing noConnectivity extra defaults to false, so the state then reads as
            // connected.
            boolean newConnected = !noConnectivity;

            // The flag and web view are touched only on a real change; repeated broadcasts with
            // the same state do nothing further.
            if (newConnected != owner.connected)
            {
                owner.connected = newConnected;
                WebView view = owner.listener.getWebView();

                // The listener may have no web view yet; the new state is then kept only in
                // owner.connected.
                if (view != null)
                {
                    view.setNetworkAvailable(owner.connected);
                }
            }
        }
    }

    private NetworkStateMonitor owner;
}
