package app.core;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.telteno.antitheft.receiver.OnDeviceAdminActionReceiver;
import com.telteno.ms.engine.MobileSecurityApplication;

/**
 * The app's device administrator: whether it is active, asking the user to activate it, and
 * locking the screen through it. Also known to callers as LicenseManager.
 */
public final class DeviceAdminManager {
    private static DeviceAdminManager instance;

    public final DevicePolicyManager devicePolicyManager;
    /** The same policy manager, under the name the lock tasks use. */
    public final DevicePolicyManager policyManager;
    public final ComponentName adminComponent;
    private final Context context;

    private DeviceAdminManager(Context context) {
        this.context = context;
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        policyManager = devicePolicyManager;
        adminComponent = new ComponentName(context, OnDeviceAdminActionReceiver.class);
    }

    public static synchronized DeviceAdminManager getInstance() {
        if (instance == null) {
            instance = new DeviceAdminManager(MobileSecurityApplication.getInstance());
        }
        return instance;
    }

    public boolean isAdminActive() {
        return devicePolicyManager != null && devicePolicyManager.isAdminActive(adminComponent);
    }

    public boolean isDeviceAdminActive() {
        return isAdminActive();
    }

    public boolean isEnabled() {
        return isAdminActive();
    }

    /** Whether the device has a secure screen lock (PIN, pattern or password). */
    public boolean isScreenLockSet() {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardSecure();
    }

    /** Locks the screen now; false when the admin is not active. */
    public boolean lockDevice() {
        if (!isAdminActive()) {
            return false;
        }
        try {
            devicePolicyManager.lockNow();
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * The system screen that asks the user to activate the admin. An explicit request carries the
     * given explanation.
     */
    public Intent createAdminRequest(String explanation, boolean explicit, Activity activity) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        if (explicit && explanation != null) {
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
        }
        return intent;
    }

    /** Starts the activation screen for a result; explanationResId 0 gives no explanation. */
    public void requestAdmin(Activity activity, int requestCode, boolean explicit, int explanationResId) {
        String explanation = explanationResId != 0 ? activity.getString(explanationResId) : null;
        activity.startActivityForResult(createAdminRequest(explanation, explicit, activity), requestCode);
    }

    public void requestActivation(Activity activity, int requestCode, boolean explicit, int explanationResId) {
        requestAdmin(activity, requestCode, explicit, explanationResId);
    }
}
