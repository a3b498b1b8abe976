/*
 * Reads once, at construction, whether the active network is available. It also builds an intent
 * filter for connectivity-change broadcasts and a ConnectivityReceiver that holds this monitor.
 */
package app.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telteno.browser.BrowserActivity;

public final class NetworkStateMonitor {

    BrowserActivity activity;
    final IntentFilter filter;
    ToolbarSettings listener;
    final ConnectivityReceiver receiver;
    boolean connected;

    public NetworkStateMonitor(BrowserActivity service, ToolbarSettings listener) {
        this.activity = service;
        this.listener = listener;

        ConnectivityManager manager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager.getActiveNetworkInfo();

        // With no active network, connected keeps its default of false.
        if(active != null)
        	this.connected = active.isAvailable();
       
        this.filter = new IntentFilter();
        this.filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.receiver = new ConnectivityReceiver(this);
    }

}
