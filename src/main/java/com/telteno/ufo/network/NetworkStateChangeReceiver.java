/*
 * On a network-state broadcast, registers the NetworkMonitor with the context if it is enabled.
 * When the ULSETT_a1 setting is also on, it starts BackgroundService with start type -9.
 */
package com.telteno.ufo.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.BackgroundService;
import app.core.NetworkMonitor;
import app.core.UltralightSettings;

public class NetworkStateChangeReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      NetworkMonitor monitor = NetworkMonitor.getInstance();
      if(monitor.isEnabled()) {
         monitor.register(context);
         UltralightSettings settings = UltralightSettings.getInstance();
         if(settings.getBoolean("ULSETT_a1")) {
            Intent serviceIntent = new Intent(context, BackgroundService.class);
            serviceIntent.putExtra("extra_data_starttype", -9);

            // If startService throws UnsupportedOperationException, the broadcast is dropped and
            // no retry is made.
            try {
               context.startService(serviceIntent);
            } catch (UnsupportedOperationException e) {
               // the service cannot be started here; nothing else to do
               return;
            }

         }
      }
   }
}
