package app.core;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.telteno.ms.engine.MobileSecurityApplication;

/**
 * The platform level and whether the user can see a screen we open: the display is on (ready) and
 * the device is not locked (available).
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isReady() {
        PowerManager pm = (PowerManager) MobileSecurityApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isInteractive();
    }

    public static boolean isAvailable() {
        KeyguardManager km = (KeyguardManager) MobileSecurityApplication.getInstance()
                .getSystemService(Context.KEYGUARD_SERVICE);
        return km == null || !km.isKeyguardLocked();
    }
}
