package app.core;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

/**
 * Factory-resets the device through the device administrator.
 */
public final class DeviceWiper {
    private final Context context;

    public DeviceWiper(Context context) {
        this.context = context;
    }

    /**
     * A new source of cloud service addresses: a token client that asks for the file scan
     * ("scan") and DNS check ("dnscheck") APIs.
     */
    public static ProbeSource createEndpointSource() {
        java.util.ArrayList<ProbeEndpoint> apis = new java.util.ArrayList<ProbeEndpoint>();
        apis.add(new ProbeEndpoint("scan", "1"));
        apis.add(new ProbeEndpoint("dnscheck", "1"));
        return new DoormanTokenClient(apis);
    }

    /** False when the admin is not active or the platform refuses. */
    public boolean wipeDevice() {
        DeviceAdminManager admin = DeviceAdminManager.getInstance();
        if (!admin.isAdminActive()) {
            return false;
        }
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            dpm.wipeData(0);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }
}
