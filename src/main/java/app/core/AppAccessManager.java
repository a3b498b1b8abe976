/*
 * Builds the list of launchable packages that the user may be given access to, and works out how
 * much usage time is left today. getUserVisibleApps asks the package manager for MAIN/LAUNCHER
 * activities. It drops packages from getSystemPackages, drops the settings package on SDK 20 and
 * above, and drops installed browsers. It then keeps the installed PackageInfo entries whose names
 * remain. getRemainingTimeMillis reads today's UsageSchedule from usageTracker and subtracts the
 * total usage. Both need the fields set by the one-argument constructor. Policy maps integer codes
 * to access policies.
 */
package app.core;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.SparseArray;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This class manages the access of the user to the device applications.<br/>
 * Basically, this class builds and manages a list of all the applications that are user visible and can fire an intent 
 * so that they will appear in the app launcher.
 */
public final class AppAccessManager {
	/**
	 * Codes run from -1 to 2. fromCode looks a code up in byCode, and any unknown code, such as 7,
	 * yields BasedOnCategory.
	 */
	public enum Policy { 
		BasedOnCategory(-1), 
		BlockAlways(0), 
		AllowAlways(1), 
		AllowWithTimeLimits(2);
		
		final int code;

		Policy(int theCode) {
			code = theCode;
		}

		public static Policy fromCode(int code) {
			Policy t = byCode.get(code);
			
			if (t != null)
				return t;
			else
				return BasedOnCategory;
		}
		
		/**
		 * Filled by the static block below, which runs after every enum constant exists, so each
		 * code maps to its constant.
		 */
		private static final SparseArray<Policy> byCode = new SparseArray<AppAccessManager.Policy>();
		static {
		    for (Policy e : Policy.values()) {
		        byCode.put(e.code, e);
		    }
		}
	}
	
	public MobileSecurityApplication application;
    public ApplicationControl usageTracker;
	
	public AppAccessManager (MobileSecurityApplication app) {
		usageTracker = new ApplicationControl();
		application = app;
	}

	/**
	 * Converts a verdict to simple integer code (0-3). 
	 * If the verdict is unknown, 0 is returned.
	 * 
	 * @param verdict verdict to convert
	 * @return short code 
	 */	
	public static int verdictToCode(DnsCheckResults.Verdict verdict) {
		// Switching on a null verdict throws NullPointerException. Verdicts not listed here map to
		// 0.
		switch (verdict) {
			case GOOD:
				return 1;
				
			case UNCERTAIN:
				return 2;
	
			case HIJACKED:
				return 3;
				
			default:
				return 0;
				
		}
	}	


    /**
     * A package with several launcher activities is added to packageNames more than once. The
     * result is built from getInstalledPackages, so such a package still yields one PackageInfo.
     */
    public final LinkedList<PackageInfo> getUserVisibleApps() {
        PackageManager packageManager = application.getPackageManager();
        Set excludedPackages = getSystemPackages();
        LinkedList userVisibleApps = new LinkedList();
        LinkedList packageNames = new LinkedList();        

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> packageList = packageManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo resolveInfo : packageList) {
            // Excluded packages fall into this empty branch and are simply not added.
            if (excludedPackages.contains(resolveInfo.activityInfo.packageName)) {
                // Excluded packages are skipped
            } else if ("com.android.settings".equals(resolveInfo.activityInfo.packageName)
                    && AndroidVersion.getSdkInt() >= 20) {
                // Settings app is skipped on API level 20 and above
                continue;
            } else {
                packageNames.add(resolveInfo.activityInfo.packageName);
            }
        }

        // Browsers are removed after filtering. removeAll drops every duplicate occurrence of a
        // browser's name too.
        packageNames.removeAll(PackageHelper.getInstalledBrowsers(application, true));

        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(8192);
        for (PackageInfo pi : installedPackages) {
            if (packageNames.contains(pi.packageName)) {
                userVisibleApps.add(pi);
            }
        }

        installedPackages.size();
        packageNames.size();
        userVisibleApps.size();
        return userVisibleApps;
    }
    
    /**
     * Example: dailyLimit 3600000 plus adHocTime 600000 gives a total of 4200000; with 1000000
     * used, 3200000 is returned. With no schedule for today the total is 0, so the result is
     * negative usage.
     */
    public final int getRemainingTimeMillis() {
        Calendar cal = Calendar.getInstance();
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        UsageSchedule tod = usageTracker.getUsageLimits(weekday);
        int total = 0;

        if (tod != null) {
            // The sum is capped at 86400000 before usage is subtracted.
            total = Math.min(tod.dailyLimit + tod.adHocTime, 86400000);
        }

        int used = usageTracker.getTotalUsage();
        return total - used;
    }

    
    /**
     * Adds the package name of each component resolved for the intent; a null resolution list
     * leaves the set unchanged.
     */
    static private void addResolvedPackages(MobileSecurityApplication application, Intent intent, HashSet set) {
		List<ComponentName> resolveActivities = UsageStatsTracker.HomeLauncher.resolveActivities(application, intent);
        if (resolveActivities != null) {
            for (ComponentName resolve : resolveActivities) {
                resolve.getPackageName();
                set.add(resolve.getPackageName());
            }
        }
    }

    /**
     * The set always holds "android" and the fixed chat package, plus whatever packages resolve
     * the dial, emergency-call (tel URI) and SMS-sendto intents.
     */
    public final HashSet getSystemPackages() {
        HashSet set = new HashSet();
        set.add("android");

        Intent intent1 = new Intent("android.intent.action.DIAL");
        addResolvedPackages(application, intent1, set);

        Intent intent2 = new Intent("android.intent.action.CALL_EMERGENCY");
        intent2.setData(Uri.fromParts("tel", "112", null));
        addResolvedPackages(application, intent2, set);

        set.add("com.google.android.talk");

        Intent intent3 = new Intent("android.intent.action.SENDTO", Uri.parse("sms:"));
        addResolvedPackages(application, intent3, set);
        return set;
    }

    /**
     * Leaves application and usageTracker null, so neither app-list nor remaining-time methods can
     * run on such an instance.
     */
    public AppAccessManager() {}

}
