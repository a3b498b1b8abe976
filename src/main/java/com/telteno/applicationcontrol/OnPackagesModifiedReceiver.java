/*
 * Forwards package add and remove broadcasts about other apps to ApplicationControlService, adding
 * the package name as an extra.
 */
package com.telteno.applicationcontrol;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telteno.ms.engine.MobileSecurityApplication;

import app.core.ApplicationControlService;

/**
 * Listens for the modification (addition, removal) of installed applications.
 */
public class OnPackagesModifiedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri packageUri = intent.getData();
        // For package: URIs the scheme-specific part is the package name.
        String packageName = packageUri.getSchemeSpecificPart();

        // packageName is null if no package is added/removed
        if (packageName == null) {
            return;
        }

        // ignore self modifications (package / parts)
        if (packageName.equals(context.getPackageName())) {
            return;
        }
        MobileSecurityApplication app = MobileSecurityApplication.getInstance();

        // Copies the broadcast intent so its action and data reach the service, then targets it
        // explicitly at ApplicationControlService in this app.
        Intent mServiceIntent = new Intent(intent);
        ComponentName cName = new ComponentName(app, ApplicationControlService.class);
        mServiceIntent.putExtra("com.telteno.applicationcontrol.ApplicationControlService.EXTRA_PACKAGE_NAME",
                packageName);
        mServiceIntent.setComponent(cName);
        context.startService(mServiceIntent);
    }
}
