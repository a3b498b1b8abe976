package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.telteno.antivirus.InfectedFile;

/**
 * Rebuilds InfectedFile objects from a Parcel and creates typed arrays of them.
 */
public final class InfectedFileCreator implements Parcelable.Creator<InfectedFile> {
    @Override
    public final InfectedFile createFromParcel(Parcel parcel) {
        return new InfectedFile(parcel, (byte) 0);
    }

    @Override
    public final InfectedFile[] newArray(int i) {
        return new InfectedFile[i];
    }
}
