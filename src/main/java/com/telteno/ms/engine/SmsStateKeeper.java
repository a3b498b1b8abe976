package com.telteno.ms.engine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Tells whether this device and the permissions the app holds let it send, receive and read text
 * messages, which the SMS commands, the trusted number and SMS activation need.
 */
public final class SmsStateKeeper {
    private static final SmsStateKeeper instance = new SmsStateKeeper();

    private SmsStateKeeper() {
    }

    public static SmsStateKeeper getInstance() {
        return instance;
    }

    /** The device has telephony that handles text messages. */
    public boolean isSmsCapable(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && (Build.VERSION.SDK_INT < 21 || telephony.isSmsCapable());
    }

    /** Text messages can be sent: the device handles them and SEND_SMS is granted. */
    public boolean isEnabled(Context context) {
        return isSmsCapable(context) && isGranted(context, Manifest.permission.SEND_SMS);
    }

    public boolean isSmsEnabled(Context context) {
        return isEnabled(context);
    }

    /** SMS commands can be received and answered. */
    public boolean isAllowed(Context context) {
        return isEnabled(context) && isGranted(context, Manifest.permission.RECEIVE_SMS);
    }

    /** The inbox can be read. */
    public boolean isReadable(Context context) {
        return isSmsCapable(context) && isGranted(context, Manifest.permission.READ_SMS);
    }

    /** Messages can be sent, received and read, so the SMS side of anti-theft works. */
    public boolean isSmsVerified(Context context) {
        return isAllowed(context) && isReadable(context);
    }

    /** The anti-theft page needs SMS, so it shows only where the device handles text messages. */
    public boolean isStateEnabled(Context context) {
        return isSmsCapable(context);
    }

    private static boolean isGranted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
