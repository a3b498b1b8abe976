/*
 * Static helpers for the app's accessibility service. They check whether the service is listed in
 * secure settings, keep a preference flag, and open the system accessibility settings while
 * remembering what to reopen afterwards. requestAccessibilitySettings records the pending launch
 * in static fields. launchPendingIntent, reached from the service's startup message, consumes that
 * state and clears it.
 */
package com.telteno.ms.accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.telteno.ms.telteno_pc.R;

import app.core.BaseActivity;
import app.core.PrefsHelper;

/**
 * Stub class for methods related to accessibility service detail handling
 */
public final class FsAccessibility {

    /**
     * Not to be instantiated
     */
    private FsAccessibility() {
    }

    public static void requestAccessibilitySettings(BaseActivity act, Intent intent) {
        // The caller's class is kept so that an intent can be built for it when none is supplied.
        pendingClass = act.getClass();
        pendingIntent = intent;
        act.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        // The flag is set after settings are started. launchPendingIntent does nothing until it is
        // true.
        pendingLaunch = true;
    }

    /**
     * Only devices running JellyBean and up have support for multiple accessibility services
     *
     * @param context: Context instance
     * @return support boolean
     */
    public static boolean isJellyBeanSupported(Context context) {
        return context.getResources().getBoolean(R.bool.isAtLeastJellyBean);
    }

    public static boolean isAccessibilityFlagSet(Context context) {
        PrefsHelper prefs = new PrefsHelper(
                context,
                "14122015_002");

        Boolean value = prefs.getValue("87djkn wu6qw tal", Boolean.valueOf(false));
        // A null stored value reads as false.
        return value == null ? false : value;
    }

    public static void setAccessibilityFlag(Context context) {
        PrefsHelper prefs = new PrefsHelper(
                context,
                "14122015_002");
        // Only true is ever written here. Nothing in this class clears the flag.
        prefs.setValue("87djkn wu6qw tal", Boolean.valueOf(true));
    }

    static void launchPendingIntent(FsAccessibilityService svc) {
        if (!pendingLaunch) {
            return;
        }

        if (pendingClass == null) {
            return;
        }

        Intent intent;
        // A supplied intent wins. Otherwise the remembered activity class is relaunched through
        // the service's application context.
        if (pendingIntent != null) {
            intent = pendingIntent;
        } else {
            intent = new Intent(svc.getApplicationContext(), pendingClass);
        }
        // NEW_TASK is needed because the start comes from a service, not an activity. CLEAR_TOP
        // brings an existing instance of the activity forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        svc.startActivity(intent);

        // The state is cleared after one launch, so a later service start does not repeat it.
        pendingIntent = null;
        pendingClass = null;
        pendingLaunch = false;
    }

    public static boolean isServiceEnabled(Context context) {
        final String service = new ComponentName(context.getPackageName(), FsAccessibilityService.class.getName())
                .flattenToString();
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }

        // The setting holds colon-separated flattened component names. Only an exact match with
        // this app's service entry means enabled.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        while (splitter.hasNext()) {
            String item = splitter.next();
            if (service.equals(item)) {
                return true;
            }
        }
        return false;
    }

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static boolean pendingLaunch = false;
    private static Class<?> pendingClass = null;
    private static Intent pendingIntent = null;
}
