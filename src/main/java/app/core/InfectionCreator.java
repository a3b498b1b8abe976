package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.telteno.ufo.Infection;

/**
 * Rebuilds Infection objects from a Parcel and creates typed arrays of them.
 */
public final class InfectionCreator implements Parcelable.Creator<Infection> {
    @Override
    public final Infection createFromParcel(Parcel parcel) {
        return new Infection(parcel, (byte) 0);
    }

    @Override
    public final Infection[] newArray(int i) {
        return new Infection[i];
    }
}
