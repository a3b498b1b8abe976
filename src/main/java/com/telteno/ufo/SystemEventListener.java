/*
 * Turns system broadcasts into starts of BackgroundService, each tagged with an
 * extra_data_starttype code for the event. Media mount and unmount events also pass the mount
 * path, and package add and remove events pass the package name. Power, screen and boot events
 * pass only the code. A null context or intent, an unknown action, or a missing or empty path or
 * package name starts nothing.
 */
package com.telteno.ufo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.core.BackgroundService;

public class SystemEventListener extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      if(context != null && intent != null) {
         String action = intent.getAction();
         Uri data = intent.getData();
         if("android.intent.action.MEDIA_MOUNTED".equals(action)) {
            if(data != null) {
               String path = data.getPath();
               // A null or empty path returns before any service intent is built.
               if(path == null || "".equals(path)) {
                  return;
               }

               Intent serviceIntent = new Intent(context, BackgroundService.class);
               serviceIntent.putExtra("extra_data_starttype", 3);
               serviceIntent.putExtra("extra_data_mountpoint", path);
               context.startService(serviceIntent);
            }

         } else if("android.intent.action.PACKAGE_ADDED".equals(action)) {
            // REPLACING is true when the add is part of an app update. It is passed on as
            // extra_data_is_update with type 2.
            boolean isUpdate = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
            if(data != null) {
               // For a URI such as package:com.example.app, the scheme-specific part is the
               // package name com.example.app.
               String packageName = data.getEncodedSchemeSpecificPart();
               if(packageName == null || "".equals(packageName)) {
                  return;
               }

               Intent serviceIntent = new Intent(context, BackgroundService.class);
               serviceIntent.putExtra("extra_data_starttype", 2);
               serviceIntent.putExtra("extra_data_pkgname", packageName);
               serviceIntent.putExtra("extra_data_is_update", isUpdate);
               context.startService(serviceIntent);
            }

         } else if("android.intent.action.MEDIA_UNMOUNTED".equals(action)) {
            if(data != null) {
               String path = data.getPath();
               if(path == null || "".equals(path)) {
                  return;
               }

               Intent serviceIntent = new Intent(context, BackgroundService.class);
               // Unmounted media uses type -4 with the same mount-path extra as the mount case.
               serviceIntent.putExtra("extra_data_starttype", -4);
               serviceIntent.putExtra("extra_data_mountpoint", path);
               context.startService(serviceIntent);
            }

         } else {
            if("android.intent.action.PACKAGE_REMOVED".equals(action)) {
               // A removal that is part of a replacement falls through and starts nothing, so an
               // update yields only the PACKAGE_ADDED start. A real removal sends type -3 with the
               // package name.
               if(!intent.getBooleanExtra("android.intent.extra.REPLACING", false)) {
                  if(data != null) {
                     String packageName = data.getEncodedSchemeSpecificPart();
                     if(packageName == null || "".equals(packageName)) {
                        return;
                     }

                     Intent serviceIntent = new Intent(context, BackgroundService.class);
                     serviceIntent.putExtra("extra_data_starttype", -3);
                     serviceIntent.putExtra("extra_data_pkgname", packageName);
                     context.startService(serviceIntent);
                  }
                  return;
               }
            } else {
               // The remaining actions carry only a code: power connected -7, disconnected -8,
               // screen off -5, screen on -6, boot completed -10.
               if("android.intent.action.ACTION_POWER_CONNECTED".equals(action)) {
                  Intent serviceIntent = new Intent(context, BackgroundService.class);
                  serviceIntent.putExtra("extra_data_starttype", -7);
                  context.startService(serviceIntent);
                  return;
               }

               if("android.intent.action.ACTION_POWER_DISCONNECTED".equals(action)) {
                  Intent serviceIntent = new Intent(context, BackgroundService.class);
                  serviceIntent.putExtra("extra_data_starttype", -8);
                  context.startService(serviceIntent);
                  return;
               }

               if("android.intent.action.SCREEN_OFF".equals(action)) {
                  Intent serviceIntent = new Intent(context, BackgroundService.class);
                  serviceIntent.putExtra("extra_data_starttype", -5);
                  context.startService(serviceIntent);
                  return;
               }

               if("android.intent.action.SCREEN_ON".equals(action)) {
                  Intent serviceIntent = new Intent(context, BackgroundService.class);
                  serviceIntent.putExtra("extra_data_starttype", -6);
                  context.startService(serviceIntent);
                  return;
               }

               if("android.intent.action.BOOT_COMPLETED".equals(action)) {
                  Intent serviceIntent = new Intent(context, BackgroundService.class);
                  serviceIntent.putExtra("extra_data_starttype", -10);
                  context.startService(serviceIntent);
                  return;
               }
            }

         }
      }
   }
}
