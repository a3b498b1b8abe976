package com.telteno.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.DeviceComplianceCheckerCreator;

/**
 * A checker for devices with various extra demands to be considered in compliance.
 * 
 */
public class DeviceComplianceChecker implements Parcelable {

    public final boolean compliant;
    /**
     * Huawei: Noncompliant if set to non-null.
     */
    public final ComponentName huaweiProtectActivity;
        
    public static final Parcelable.Creator<DeviceComplianceChecker> CREATOR = new DeviceComplianceCheckerCreator();

    /**
     * Used by the parcel creator.
     */
    public DeviceComplianceChecker(Parcel parcel, byte b) {
        this(parcel);
    }

    /**
     * Create an instance and check for any  device specific issues blocking normal operation.
     * 
     * @param ctx application context
     */
    public DeviceComplianceChecker(Context ctx) {
        boolean error = false;
        ComponentName prot = null;

        try {
            // Compares the manufacturer in lower case, so any capitalisation of HUAWEI matches.
            if (Build.MANUFACTURER.toLowerCase().equals("HUAWEI".toLowerCase())) {
                PackageManager pm = ctx.getPackageManager();
                ComponentName candidate = new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.process.ProtectActivity");
                // getActivityInfo throws NameNotFoundException when the activity is absent, so
                // prot is assigned only when it exists.
                pm.getActivityInfo(candidate, 0);
                prot = candidate;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            error = true;
        }
        
        huaweiProtectActivity = prot;        
        // Other manufacturers are always compliant. On HUAWEI, both a found activity and a failed
        // lookup make this false.
        compliant = !error && huaweiProtectActivity == null;
    }

    private DeviceComplianceChecker(Parcel parcel) {
        // Reads must follow the order of writeToParcel: the int flag first, then the
        // ComponentName.
        compliant = parcel.readInt() == 1;
        huaweiProtectActivity = parcel.readParcelable(null);
    }
    
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(compliant?1:0);
        dest.writeParcelable(huaweiProtectActivity, flags);
    }
}
