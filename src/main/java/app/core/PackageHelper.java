/*
 * Helpers for looking up package details, opening the Play Store detail page, listing installed
 * browsers and uninstalling packages. Uninstalls go through the nested UninstallActivity:
 * startUninstall stores an optional callback keyed by package name, then starts that activity,
 * which launches the system uninstall screen. The static uninstallRequested and resultPending
 * flags are shared with the activity. When uninstallRequested is set, the activity takes the
 * self-uninstall path. Otherwise it records the result and hands it to the stored callback in
 * onDestroy, after which both flags are cleared.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.telteno.ms.browserhistory.SafeBrowsingService;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.ui.UiHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PackageHelper {
    /**
     * Set by setUninstallRequested or uninstallPackage and read in UninstallActivity.onCreate to
     * pick the self-uninstall branch; cleared again in onDestroy.
     */
    private static volatile boolean uninstallRequested = false;
    /**
     * True only while UninstallActivity is waiting on the uninstall of a package that is not a
     * self-uninstall; reset in onDestroy.
     */
    private static volatile boolean resultPending = false;
    /**
     * Weak references let a callback owner be collected while the system screen is open; one slot
     * per package name, so a second registration for the same package replaces the first.
     */
    private static Map<String, WeakReference<UninstallCallback>> pendingCallbacks =
            Collections.synchronizedMap(new HashMap<String, WeakReference<UninstallCallback>>(3));

    public interface UninstallCallback {
        public void onUninstallResult(int resultCode);
    }

    public static void setUninstallRequested() {
        uninstallRequested = true;
    }

    public static boolean isUninstallRequested() {
        return uninstallRequested;
    }

    public static boolean isResultPending() {
        return resultPending;
    }

    /**
     * Returns null when the lookup throws, for example for a package that is not installed.
     */
    public static Drawable getAppIcon(ContextWrapper context, String packageName) {
        PackageManager pkgManager = context.getPackageManager();
        Drawable appIcon = null;
        try {
            appIcon = pkgManager.getApplicationIcon(packageName);
        } catch (Exception e) {
        }
        return appIcon;
    }

    /**
     * Returns an empty string if this app's own package info cannot be found.
     */
    public static String getVersionName(Context c) {
        String versionName = "";
        PackageManager pm = c.getPackageManager();
        try {
            versionName = pm.getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Returns -1 if this app's own package info cannot be found.
     */
    public static int getVersionCode(MobileSecurityApplication context) {
        int versionCode = -1;
        PackageManager pm = context.getPackageManager();
        try {
            versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public static void openInGooglePlay(Activity2 activity) {
        openPlayStoreDetail(activity, activity.getPackageName(), null, null, null, null, null);
    }

    /**
     * Each non-null argument becomes one utm_* parameter in a referrer query string, which is then
     * attached to the store URI as a single referrer parameter.
     */
    public static void openPlayStoreDetail(Activity2 activity, String packageName,
            String certIssuer, String campaign, String medium, String content, String term) {

        final Uri data = Uri.parse(activity.getString(
                com.telteno.ms.telteno_pc.R.string.LAUNCH_PACKAGE_DETAIL_WITH_GOOGLE_PLAY, packageName));
        // Parsing an empty string gives a URI with no scheme or path, so appended parameters build
        // up a bare query string.
        Uri referrer = Uri.parse("");

        if (certIssuer != null) referrer = referrer.buildUpon().appendQueryParameter("utm_source", certIssuer).build();
        if (campaign != null) referrer = referrer.buildUpon().appendQueryParameter("utm_campaign", campaign).build();
        if (medium != null) referrer = referrer.buildUpon().appendQueryParameter("utm_medium", medium).build();
        if (content != null) referrer = referrer.buildUpon().appendQueryParameter("utm_content", content).build();
        if (term != null) referrer = referrer.buildUpon().appendQueryParameter("utm_term", term).build();

        // Example: certIssuer "a" and campaign "b" give a string starting with
        // "?utm_source=a&utm_campaign=b"; the text after the first "?" becomes the referrer value.
        // With every argument null the string is empty and the plain detail URI is used.
        String referralQueryString = referrer.toString();
        final Uri googlePlayUri = (referralQueryString.length() > 0) ? data.buildUpon().appendQueryParameter("referrer",
                referralQueryString.substring(referralQueryString.indexOf("?") + 1)).build() : data;

        final Intent linkIntent = new Intent(Intent.ACTION_VIEW, googlePlayUri);
        // NEW_TASK lets the view intent start from outside an existing task.
        linkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // If no app can handle the store URI, the exception is dropped and nothing opens.
            activity.startActivity(linkIntent);
        } catch (ActivityNotFoundException e1) {
        }
    }

    /**
     * Sets the flag before starting so that UninstallActivity takes the self-uninstall path for
     * this app's own package.
     */
    public static void uninstallPackage(Context context) {
        uninstallRequested = true;
        startUninstall(context, context.getPackageName(), null);
    }

    /**
     * callbackTarget must be an UninstallCallback to fit in the map. Its result is delivered only
     * through the branch of UninstallActivity that is not a self-uninstall.
     */
    public static void startUninstall(Context context, String pkgNm,
            InfectionMonitor callbackTarget) {
        if (callbackTarget != null) {
            // Explicit locking keeps this put atomic with the remove-and-call sequence in
            // onDestroy.
            synchronized (pendingCallbacks) {
                WeakReference<UninstallCallback> target =
                        new WeakReference<UninstallCallback>(callbackTarget);
                pendingCallbacks.put(pkgNm, target);
            }
        }
        Intent uninstallIntent = new Intent(context, UninstallActivity.class);
        uninstallIntent.setAction(Intent.ACTION_DELETE);
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // UninstallActivity reads this extra to build the package: URI and to find the stored
        // callback.
        uninstallIntent.putExtra(UninstallActivity.EXTRA_PACKAGE_NAME, pkgNm);
        context.startActivity(uninstallIntent);
    }

    /**
     * Builds a raw list of package-name strings. The two third-party packages are added only when
     * allowThirdParty is true, then one fixed package if it is installed, then whichever default
     * browser getDefaultBrowserPackage finds. The list can be empty.
     */
    public static ArrayList getInstalledBrowsers(ContextWrapper applicationContext, boolean allowThirdParty) {
        ArrayList browsers = new ArrayList();
        
        if (allowThirdParty) {
            if (PlatformUtils.isPackageInstalled(applicationContext, "mobi.mgeek.TunnyBrowser")) {
                browsers.add("mobi.mgeek.TunnyBrowser");
            }
            if (PlatformUtils.isPackageInstalled(applicationContext, "com.mimeren.browser.android.jp")) {
                browsers.add("com.mimeren.browser.android.jp");
            }
        }
        
        if (PlatformUtils.isPackageInstalled(applicationContext, "com.android.chrome")) {
            browsers.add("com.android.chrome");
        }
        
        String defaultBrowser = getDefaultBrowserPackage(applicationContext);
        if (defaultBrowser != null) {
            browsers.add(defaultBrowser);
        }
        
        return browsers;
    }

    public static ArrayList getInstalledBrowsers(SafeBrowsingService context) {
        return getInstalledBrowsers(context, false);
    }

    /**
     * Checks three package names in fixed priority order and returns the first one installed, or
     * null if none is.
     */
    public static String getDefaultBrowserPackage(Context context) {
        if (PlatformUtils.isPackageInstalled(context, "com.sec.android.app.sbrowser")) {
            return "com.sec.android.app.sbrowser";
        } else if (PlatformUtils.isPackageInstalled(context, "com.google.android.browser")) {
            return "com.google.android.browser";
        } else if (PlatformUtils.isPackageInstalled(context, "com.android.browser")) {
            return "com.android.browser";
        } else {
            return null;
        }
    }

    public static class UninstallActivity extends Activity {
        /**
         * Extra key shared by startUninstall and onCreate.
         */
        public static final String EXTRA_PACKAGE_NAME = "package.name";
        private String uriScheme = "package";
        private String uninstallPackageName = null;
        private final int requestCodeReenableAdmin = 34001;
        private final int requestCodeUninstall = 34002;
        private final int requestCodeAfterUninstall = 34003;
        /**
         * Stays RESULT_CANCELED unless a result for requestCodeUninstall arrives; onDestroy passes
         * this value to the callback.
         */
        private int activityResult = RESULT_CANCELED;
        /**
         * Records in onCreate whether device admin was active, so onActivityResult knows to
         * request it again after the system uninstall screen returns.
         */
        private volatile boolean adminActive;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            uninstallPackageName = null;
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            UiHelper.setAdaptiveOrientation(this);
            // Any other action, or no intent, just closes the activity.
            if (intent != null && intent.getAction().equals(Intent.ACTION_DELETE)) {
                final Uri packageUri = Uri.fromParts(uriScheme, intent.getStringExtra(EXTRA_PACKAGE_NAME), null);
                final Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                uninstallIntent.setData(packageUri);
                uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // Asks the system uninstaller to return a result code to onActivityResult.
                uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                if (uninstallRequested) {
                    // Resets security state before removing device admin and starting the
                    // uninstall of this app.
                    SecurityStateManager.getInstance().resetState();
                    DeviceAdminManager adminManager = DeviceAdminManager.getInstance();
                    adminActive = adminManager.isAdminActive();
                    if (adminActive) {
                        // An active device admin blocks uninstalling the own package
                        DeviceAdminManager admin = DeviceAdminManager.getInstance();
                        try {
                            admin.devicePolicyManager.removeActiveAdmin(admin.adminComponent);
                        } catch (SecurityException e) {
                        }
                    }
                    // The result comes back under requestCodeAfterUninstall, which finishes the
                    // self-uninstall flow.
                    startActivityForResult(uninstallIntent, requestCodeAfterUninstall);
                } else {
                    resultPending = true;
                    // Storing the name is what later lets onDestroy find and call the registered
                    // callback; the self-uninstall branch leaves it null.
                    uninstallPackageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                    startActivityForResult(uninstallIntent, requestCodeUninstall);
                }
                // Clears this activity's intent so later getIntent calls on it return null.
                setIntent(null);
            } else { finish(); }
        }

        @Override
        protected void onDestroy() {
            // Clearing both flags here ends either flow, whichever branch onCreate took.
            resultPending = false;
            uninstallRequested = false;
            if (!TextUtils.isEmpty(uninstallPackageName)) {
                synchronized (pendingCallbacks) {
                    // Removing the entry means each registered callback is called at most once.
                    WeakReference<UninstallCallback> target =
                            pendingCallbacks.remove(uninstallPackageName);
                    if (target != null) {
                        UninstallCallback callback = target.get();
                        if (callback != null) {
                            // Passes the code stored for requestCodeUninstall, or RESULT_CANCELED
                            // if none arrived.
                            callback.onUninstallResult(activityResult);
                        }
                    }
                }
            }
            super.onDestroy();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == requestCodeReenableAdmin) {
                // Device admin was not granted again: turn off the feature that needs it
                if (resultCode == RESULT_CANCELED) {
                    // The two checks together pick exactly one feature to disable: ANTI_THEFT
                    // below SDK 16, PARENTAL_CONTROL from 16 on.
                    if (PlatformUtils.getSdkVersion() < 16) {
                        FeatureSettings.getInstance().postFeatureChange(FeatureType.ANTI_THEFT.ordinal(), false);
                    }
                    if (PlatformUtils.getSdkVersion() >= 16) {
                        FeatureSettings.getInstance().postFeatureChange(FeatureType.PARENTAL_CONTROL.ordinal(), false);
                    }
            }
            } else if (requestCode == requestCodeUninstall) {
                activityResult = resultCode;
            } else if (requestCode == requestCodeAfterUninstall) {
                SecurityStateManager.getInstance().handleUninstallComplete(getApplicationContext());
                if (adminActive) {
                    // Cleared first so that a later result cannot start the admin request again.
                    adminActive = false;
                    DeviceAdminManager.getInstance().requestAdmin(this,
                            requestCodeReenableAdmin, false, 0);
                    // Returns without finishing, so the activity stays open until the
                    // re-enable-admin result arrives.
                    return;
                }
            }
            // Reached for every other result path, which closes the activity and so triggers
            // onDestroy.
            finish();
        }
    }
}
