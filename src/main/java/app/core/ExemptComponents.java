/*
 * Builds a set of package names from flattened "package/class" component names. getExemptPackages
 * merges a fixed list of settings and installer screens, the activities that handle an uninstall
 * request for this app, and every entry in the shared static componentStates map whose value is
 * true. It then keeps only the text before the slash. setComponentEnabled changes only keys that
 * are already in the map, and addComplianceComponent can insert one key when a compliance check
 * fails.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.telteno.common.DeviceComplianceChecker;
import com.telteno.ms.accessibility.FsAccessibilityService;
import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.HashSet;

public final class ExemptComponents
{
    static final HashSet<String> systemComponents = new HashSet<String>();
    static final ComponentStateMap componentStates = new ComponentStateMap((byte)0);
    final HashSet<String> extraComponents = new HashSet<String>();

    /**
     * The value goes through String.valueOf, so a missing key gives "null", which Boolean.valueOf
     * reads as false; a stored true reads as true.
     */
    static boolean isComponentEnabled(String s)
    {
        return Boolean.valueOf(String.valueOf(componentStates.get(s))).booleanValue();
    }

    /**
     * Entries use the short flattened form, where a leading dot in the class part stands for the
     * package prefix. getExemptPackages uses only the text before the slash.
     */
    static void addSystemSettingsComponents(HashSet hashset)
    {
        hashset.add("com.android.settings/.DeviceAdminSettings");
        hashset.add("com.android.settings/.DeviceAdminAdd");
        hashset.add("com.android.settings/.MasterClear");
        hashset.add("com.android.settings/.fuelgauge.PowerUsageDetail");
        hashset.add("com.android.settings/.DevelopmentSettings");
        hashset.add("com.android.settings/.applications.InstalledAppDetails");
        hashset.add("com.android.settings/.InstalledAppDetails");
        hashset.add("com.android.settings/.applications.RunningServiceDetails");
        hashset.add("com.android.settings/.RunningServiceDetails");
        hashset.add("com.android.settings/.DateTimeSettings");
        hashset.add("com.sec.android.app.controlpanel/.activity.JobManagerActivity");
        hashset.add("com.sec.android.app.taskmanager/.activity.TaskManagerActivity");
        hashset.add("com.android.packageinstaller/android.app.AlertDialog");
        hashset.add("com.google.android.packageinstaller/android.app.AlertDialog");
        hashset.add(FsAccessibilityService.settingsComponent.flattenToShortString());
    }

    /**
     * Adds the checker's component as enabled only when the device is reported non-compliant and
     * the checker names a component; otherwise the map is left unchanged.
     */
    static void addComplianceComponent(ComponentStateMap componentstatemap, Context context)
    {
        DeviceComplianceChecker devicecompliancechecker = new DeviceComplianceChecker(context);
        if(!devicecompliancechecker.compliant)
        {
            ComponentName componentname = devicecompliancechecker.huaweiProtectActivity;
            if(componentname != null)
                componentstatemap.put(componentname.flattenToShortString(), Boolean.valueOf(true));
        }
    }

    /**
     * Asks the package manager which activities handle a DELETE intent for this app's own package
     * URI and adds each one as package/class, so whichever uninstall screen the device resolves to
     * is included.
     */
    static void addUninstallComponents(HashSet hashset)
    {
        Context context = MobileSecurityApplication.getInstance();
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        Intent intent = new Intent("android.intent.action.DELETE", uri);
        java.util.List list = context.getPackageManager().queryIntentActivities(intent, 0x10000);
        java.util.Iterator iterator = list.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ResolveInfo resolveinfo = (ResolveInfo)iterator.next();
            String s = (new ComponentName(resolveinfo.activityInfo.packageName, resolveinfo.activityInfo.name)).flattenToShortString();
            hashset.add(s);
        } while(true);
    }

    public static HashSet getExemptPackages()
    {
        HashSet hashset = new HashSet();
        addSystemSettingsComponents(hashset);
        addUninstallComponents(hashset);
        java.util.Iterator iterator = componentStates.keySet().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            String s = (String) iterator.next();
            // Only keys mapped to true are added; keys set to false stay in the map but do not
            // contribute.
            if(((Boolean)componentStates.get(s)).booleanValue())
                hashset.add(s);
        } while(true);
        // Reduce the flattened component names to their package names
        HashSet hashset1 = new HashSet();
        java.util.Iterator iterator1 = hashset.iterator();
        do
        {
            if(!iterator1.hasNext())
                break;
            String s1 = (String) iterator1.next();
            // Entries without a slash are dropped. "com.android.settings/.MasterClear" becomes
            // "com.android.settings", and the many settings screens collapse into that one
            // package.
            int i = s1.indexOf('/');
            if(i != -1)
            {
                String s2 = s1.substring(0, i);
                hashset1.add(s2);
            }
        } while(true);
        return hashset1;
    }

    /**
     * Does nothing for a null name or a name not already in the map, so callers can only toggle
     * components that were registered beforehand.
     */
    public static void setComponentEnabled(ComponentName componentname, boolean flag)
    {
        if(componentname != null && componentStates.containsKey(componentname.flattenToShortString()))
            componentStates.put(componentname.flattenToShortString(), Boolean.valueOf(flag));
    }
}
