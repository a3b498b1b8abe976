/*
 * Reads Android package metadata. getAppLabel finds a display name through a chain of fallbacks,
 * isSystemPackage classes a package by its flags or install path, and hasLaunchIntent asks whether
 * the package has a launch intent. The only shared state is the fixed prefix list built once in
 * the static block.
 */
package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public final class PackageUtils {
    private static final String[] SYSTEM_PREFIXES_;

    static {
        String[] strArr = new String[2];
        strArr[0] = "/system";
        strArr[1] = "/data/app-private";
        SYSTEM_PREFIXES_ = strArr;
    }

    /**
     * Tries the non-localized label, then the label resource (trimmed), then appInfo.name. A
     * lookup failure or a null anywhere in that chain falls through to the package name, and a
     * null package_ yields null.
     */
    public static String getAppLabel(PackageManager pm, PackageInfo package_) {
        try {
            ApplicationInfo appInfo = package_.applicationInfo;
            if (appInfo.nonLocalizedLabel != null) {
                return appInfo.nonLocalizedLabel.toString();
            }
            if (appInfo.labelRes != 0) {
                CharSequence label = pm.getResourcesForApplication(package_.packageName).getText(appInfo.labelRes);
                if (label != null) {
                    return label.toString().trim();
                }
            }
            if (appInfo.name != null) {
                return appInfo.name;
            }
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException | NullPointerException e) {
        }
        try {
            return package_.packageName;
        } catch (NullPointerException e2) {
            return null;
        }
    }

    public static boolean isSystemPackage(PackageInfo packageInfo) {
        // Missing package data is classed as system.
        if (packageInfo == null || packageInfo.applicationInfo == null || packageInfo.applicationInfo.publicSourceDir == null) {
            return true;
        }
        // Bits 1 and 128 are ApplicationInfo.FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP.
        if ((packageInfo.applicationInfo.flags & 1) != 0 || (packageInfo.applicationInfo.flags & 128) != 0) {
            return true;
        }
        String[] strArr = SYSTEM_PREFIXES_;
        for (int i = 0; i < 2; i++) {
            // The appended slash keeps /systemx/a.apk from matching, while /system/app/a.apk
            // matches.
            if (packageInfo.applicationInfo.publicSourceDir.startsWith(strArr[i] + "/")) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasLaunchIntent(PackageManager packageManager, String packageName) {
        return packageManager.getLaunchIntentForPackage(packageName) != null;
    }
}
