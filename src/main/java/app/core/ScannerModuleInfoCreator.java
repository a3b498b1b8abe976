/*
 * Parcelable creator that rebuilds ScannerModuleInfo objects from a Parcel through their Parcel
 * constructor, and allocates ScannerModuleInfo arrays of the requested size.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.telteno.ufo.ScannerModuleInfo;

public final class ScannerModuleInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ScannerModuleInfo(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ScannerModuleInfo[i];
    }
}
