package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.telteno.spapi.OrspNrsCategory;

/**
 * Class for creation of {@link OrspNrsCategory} objects from parcelable data.
 */
public final class OrspNrsCategoryCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        // The Parcel must be positioned at data written by OrspNrsCategory. The object is built by
        // that class's parcel constructor.
        return new OrspNrsCategory(p, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        // This returns an array of the requested size with every element null.
        return new OrspNrsCategory[size];
    }
}
