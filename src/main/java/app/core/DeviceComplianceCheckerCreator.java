/*
 * Parcelable creator that rebuilds each DeviceComplianceChecker from a Parcel through that class's
 * parcel constructor, and gives the framework correctly typed arrays when it unparcels arrays.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.telteno.common.DeviceComplianceChecker;

@SuppressWarnings({"rawtypes"})
public final class DeviceComplianceCheckerCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new DeviceComplianceChecker[size];
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        return new DeviceComplianceChecker(source, (byte) 0);
    }
}
