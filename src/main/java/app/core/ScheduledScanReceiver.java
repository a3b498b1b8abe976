/*
 * Handles a scheduled-scan broadcast by checking whether the network may be used now. If it may
 * not, the scan is marked pending and WifiConnectivityChangeReceiver is enabled so a later
 * connectivity change can pick it up. If it may, the pending flag is cleared and that receiver is
 * disabled. Then, when an anti-virus controller exists and the scan provider has no matching job
 * row, an event is logged and the controller checks whether the scan finished. Every broadcast,
 * matching or not, is logged at the end.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.telteno.core.WifiConnectivityChangeReceiver;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.tracking.TrackingHelper;

import java.util.Locale;

public class ScheduledScanReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        if(intent != null && "lieuy ,b".equals(intent.getAction()))
        {
            // The second argument is true unless the AV data-usage setting equals 1; PlatformUtils
            // decides how it is used.
            boolean flag = PlatformUtils.isConnectionAllowed(context, ApplicationSettings.getInstance().getInteger(ApplicationSettings.Key.AV_DATA_USAGE).intValue() != 1);
            if(!flag)
            {
                ApplicationSettings.getInstance().setBoolean(ApplicationSettings.Key.SCHEDULED_SCAN_PENDING, true);
                ComponentName componentname1 = new ComponentName(context, WifiConnectivityChangeReceiver.class);
                PackageManager packagemanager1 = context.getPackageManager();
                // The state is written only when it differs: state 1 is enabled, and flag 1 asks
                // the system not to kill the app's process.
                if(packagemanager1.getComponentEnabledSetting(componentname1) != 1)
                    packagemanager1.setComponentEnabledSetting(componentname1, 1, 1);
            } 
		else	
            {
                ApplicationSettings.getInstance().setBoolean(ApplicationSettings.Key.SCHEDULED_SCAN_PENDING, false);
                ComponentName componentname = new ComponentName(context, WifiConnectivityChangeReceiver.class);
                PackageManager packagemanager = context.getPackageManager();
                // Mirrors the branch above: state 2 disables the connectivity receiver, since the
                // scan can run now.
                if(packagemanager.getComponentEnabledSetting(componentname) != 2)
                    packagemanager.setComponentEnabledSetting(componentname, 2, 1);
                ScanJobController antivirusfeaturecontroller = FeatureSettings.getInstance().antiVirusFeature;
                if(antivirusfeaturecontroller != null)
                {
                    // Queries the app's own ScanContentProvider jobs table for rows with c1 = 5
                    // and c2 = 1. The selection becomes "c1 = ? AND c2 = ?" with the arguments "5"
                    // and "1".
                    Uri uri = Uri.parse((new StringBuilder("content://")).append(context.getPackageName()).append(".ScanContentProvider").append("/jobs").toString());
                    String as[] = {
                        "c1", "c2"
                    };
                    String s = String.format(Locale.US, "%s = ? AND %s = ?", new Object[] {
                        "c1", "c2"
                    });
                    String as1[] = {
                        Integer.toString(5), Integer.toString(1)
                    };
                    Cursor cursor = context.getContentResolver().query(uri, as, s, as1, null);
                    boolean flag1 = false;
                    // A null cursor counts as no matching row, so the logging and scan-finished
                    // path still runs.
                    if(cursor != null)
                    {
                        flag1 = cursor.moveToFirst();
                        cursor.close();
                    }
                    if(!flag1)
                    {
                        TrackingHelper.getInstance().logEvent(8, "scheduled");
                        antivirusfeaturecontroller.checkScanFinished();
                    }
                }
            }
        }
        // Runs for every broadcast, including a null intent or a different action.
        ReceiverLogger.logReceived();
    }
}
