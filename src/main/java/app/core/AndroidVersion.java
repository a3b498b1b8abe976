package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.Closeable;
import java.util.Locale;

/**
 * Platform helpers: SDK level, installed packages, device and network facts, and the formatting
 * of codes the user types. PlatformUtils is the same helper under its other name.
 */
public class AndroidVersion {
    /** The SDK level of the running platform. */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return getSdkInt();
    }

    public static int getSdkLevel() {
        return getSdkInt();
    }

    public static int getApiLevel() {
        return getSdkInt();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // Nothing to do: the resource is gone either way.
            }
        }
    }

    /** Closes anything closeable (streams, cursors, responses); other objects are left alone. */
    public static void closeQuietly(Object resource) {
        if (resource instanceof AutoCloseable) {
            try {
                ((AutoCloseable) resource).close();
            } catch (Exception e) {
                // Nothing to do: the resource is gone either way.
            }
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The version code of an installed package, or -1 when it is not installed. */
    public static int getPackageVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The SIM's subscriber id, or null when there is none or it may not be read. */
    public static String getImsi(Context context) {
        try {
            TelephonyManager manager = telephony(context);
            return manager == null ? null : manager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The device's phone id, or null when there is none or it may not be read. */
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = telephony(context);
            return manager == null ? null : manager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String operatorPart(Context context, int start, int end) {
        TelephonyManager manager = telephony(context);
        String operator = manager == null ? null : manager.getSimOperator();
        if (operator == null || operator.length() < end) {
            return operator == null || operator.length() <= start ? "" : operator.substring(start);
        }
        return operator.substring(start, end);
    }

    /** Mobile country code of the SIM (first three digits of its operator). */
    public static String getMcc(Context context) {
        return operatorPart(context, 0, 3);
    }

    /** Mobile network code of the SIM (the digits after the country code). */
    public static String getMnc(Context context) {
        TelephonyManager manager = telephony(context);
        String operator = manager == null ? null : manager.getSimOperator();
        return operator == null || operator.length() <= 3 ? "" : operator.substring(3);
    }

    /** The device model as the update server wants it. */
    public static String getDeviceId() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getFirmwareVersion() {
        return Build.DISPLAY;
    }

    /** A stable id of this app on this device. */
    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The user's locale as language_COUNTRY. */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    public static String getLanguageCode(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** The display name of the device owner's profile, or null when there is none. */
    public static String getOwnerName(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                    new String[] { ContactsContract.Profile.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Groups of four characters joined by hyphens, e.g. ABCD-EFGH-IJKL. */
    public static String formatActivationCode(String code) {
        if (code == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < code.length(); i += 4) {
            if (i > 0) {
                result.append('-');
            }
            result.append(code, i, Math.min(i + 4, code.length()));
        }
        return result.toString();
    }

    public static String formatSubscriptionKey(String key) {
        return key == null ? "" : normalizeKey(key);
    }

    /** A file name without path separators or parent references. */
    public static boolean isValidFileName(String name) {
        return name != null && name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.equals("..") && !name.equals(".");
    }

    /** The value of column i in its own type, for copying rows. */
    public static Object getColumnValue(Cursor cursor, int column) {
        switch (cursor.getType(column)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(column);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(column);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(column);
            case Cursor.FIELD_TYPE_NULL:
                return null;
            default:
                return cursor.getString(column);
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** Whether the device has a usable data connection; mobile data only when it is allowed. */
    public static boolean isConnectionAllowed(Context context, boolean mobileDataAllowed) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        return mobileDataAllowed || info.getType() != ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isDataUsageAllowed(Context context, boolean mobileDataAllowed) {
        return isConnectionAllowed(context, mobileDataAllowed);
    }

    /** Whether the device is online, over Wi-Fi only when allowOnlyWlan is set. */
    public static boolean isNetworkAllowed(Context context, boolean allowOnlyWlan) {
        return isConnectionAllowed(context, !allowOnlyWlan);
    }

    /** A data-usage choice (Wi-Fi only or any network) is offered only where there is mobile data. */
    public static boolean isDataUsageSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /** Whether the device has more than Wi-Fi: then the network choice is shown. */
    public static boolean isMultiNetworkSupported(Context context) {
        return isDataUsageSupported(context) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    private static String keyChars(String key) {
        return key == null ? "" : key.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.US);
    }

    /** An activation key: twelve letters or digits, in any case, with or without hyphens. */
    public static boolean isValidKey(String key) {
        return key != null && key.matches("[A-Za-z0-9]{4}-?[A-Za-z0-9]{4}-?[A-Za-z0-9]{4}");
    }

    /** The key as the server takes it: upper case in hyphenated groups of four. */
    public static String normalizeKey(String key) {
        return formatActivationCode(keyChars(key));
    }

    public static boolean isActivationKey(String key) {
        return isValidKey(key);
    }

    public static String toActivationKey(String key) {
        return normalizeKey(key);
    }

    /**
     * False on platforms (API 24 on) that refuse to hand file URIs to other apps, as the crash
     * log mail does.
     */
    public static boolean isCompatible(Context context) {
        return getSdkInt() < 24;
    }

    /** Lets this process hand file URIs to other apps again. */
    public static void prepare() {
        android.os.StrictMode.setVmPolicy(new android.os.StrictMode.VmPolicy.Builder().build());
    }

    /** True when rules is empty or names this device's model (comma separated, any case). */
    public static boolean isUsableDeviceModel(String rules) {
        return matchesRule(rules, Build.MODEL, false);
    }

    /** True when rules is empty or names this device's manufacturer (comma separated, any case). */
    public static boolean isAllowedManufacturer(String rules) {
        return matchesRule(rules, Build.MANUFACTURER, false);
    }

    /**
     * True when rules is empty or the Wi-Fi MAC address starts with one of its comma separated
     * prefixes. An unknown address matches no prefix.
     */
    public static boolean isMacFilterAllowed(Context context, String rules) {
        String mac = null;
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.getConnectionInfo() != null) {
            mac = wifi.getConnectionInfo().getMacAddress();
        }
        return matchesRule(rules, mac, true);
    }

    private static boolean matchesRule(String rules, String value, boolean prefix) {
        if (rules == null || rules.trim().length() == 0) {
            return true;
        }
        if (value == null) {
            return false;
        }
        for (String rule : rules.split(",")) {
            String r = rule.trim();
            if (r.length() == 0) {
                continue;
            }
            if (prefix ? value.toLowerCase(Locale.US).startsWith(r.toLowerCase(Locale.US)) : value.equalsIgnoreCase(r)) {
                return true;
            }
        }
        return false;
    }

    /** A subscription code taken from an intent: URI's string extra, with its percent-escapes undone. */
    public static String decodeSubscriptionCode(String code) {
        return android.net.Uri.decode(code);
    }

    /** Result of the last cloud-messaging registration: -1 none yet, 0 registered, 1 failed. */
    private static volatile int gcmStatus = -1;

    /** The cloud-messaging sender id configured in info.xml (value 31). */
    public static String getSenderId(Context context) {
        return com.telteno.ms.settings.FsmsUpdateInformation.getInstance(context).getInfoXmlValue(31);
    }

    public static int getGcmStatus() {
        return gcmStatus;
    }

    /**
     * Fetches the registration token for the configured sender in the background, stores it as
     * the client id and subscribes it to the push backend.
     */
    public static void registerGcm(Context context) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = CloudTokenClient.getToken(app, getSenderId(app));
                    com.telteno.ms.settings.ApplicationSettings.getInstance().setGcmClientId(token);
                    gcmStatus = 0;
                    com.telteno.ms.push.PushService.subscribe(app);
                } catch (java.io.IOException e) {
                    gcmStatus = 1;
                }
            }
        }, "registerGcm").start();
    }

    /** True on platforms older than API 18, which store scrambled values in the plain fallback form. */
    public static boolean isLegacyDevice(Context context) {
        return getSdkInt() < 18;
    }
    /** Hands the application to the push backend once a token is known. */
    public static void initApplication(com.telteno.ms.engine.MobileSecurityApplication app) {
        com.telteno.ms.push.PushService.subscribe(app);
    }

    /**
     * Run before a platform tool is started. From API 16 on an app reads its own log without any
     * permission, so nothing has to be granted for logcat.
     */
    public static void ensureAccess(String tool) {
    }

    /** Whether the foreground app is watched through the task list. */
    private static volatile boolean taskMonitorEnabled = true;

    /** True on platforms older than API 21, where the task list shows the foreground app. */
    public static boolean isLegacy() {
        return getSdkInt() < 21;
    }

    public static boolean isAccessible() {
        return taskMonitorEnabled;
    }

    /** Turns task-list watching on or off; true when that changed the state. */
    public static synchronized boolean setEnabled(boolean enabled) {
        boolean changed = taskMonitorEnabled != enabled;
        taskMonitorEnabled = enabled;
        return changed;
    }

    /**
     * The text shown for an activation or update result code; empty for codes that are no error.
     * detail, the activation type, is appended when given.
     */
    public static String formatErrorMessage(String detail, int code, Context context) {
        int id;
        switch (code) {
            case -19: id = com.telteno.ms.telteno_pc.R.string.ERROR_KEY_INVALID; break;
            case -20: id = com.telteno.ms.telteno_pc.R.string.ERROR_KEY_REJECTED; break;
            case -21: id = com.telteno.ms.telteno_pc.R.string.ERROR_PAYMENT_REQUIRED; break;
            case -22: id = com.telteno.ms.telteno_pc.R.string.ERROR_SUBSCRIPTION_REMOVED; break;
            case -5: case -10: case -12: case -18: id = com.telteno.ms.telteno_pc.R.string.ERROR_CONNECTION; break;
            case -27: id = com.telteno.ms.telteno_pc.R.string.ERROR_CERTIFICATE; break;
            case -14: case -15: case -16: case -17: id = com.telteno.ms.telteno_pc.R.string.ERROR_DOWNLOAD; break;
            default:
                if (code >= 0 || code == -1) {
                    return "";
                }
                id = com.telteno.ms.telteno_pc.R.string.ERROR_UPDATE_FAILED;
        }
        String text = context.getString(id, code);
        return detail == null || detail.isEmpty() ? text : text + " (" + detail + ")";
    }
}
