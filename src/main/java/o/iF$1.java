package o;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.ParcelFields;

/**
 * The numbered-field parcel helper under the short names that ufb41 calls; each method hands on to
 * ParcelFields.
 */
public final class iF$1 {
    private iF$1() {
    }

    public static int ˊ(final Parcel parcel) {
        return ParcelFields.readHeader(parcel);
    }

    public static void ˊ(final Parcel parcel, final int header, final int size) {
        ParcelFields.ensureSize(parcel, header, size);
    }

    public static void ˊ(final Parcel parcel, final int header) {
        ParcelFields.skipUnknownField(parcel, header);
    }

    public static String ˋ(final Parcel parcel, final int header) {
        return ParcelFields.readString(parcel, header);
    }

    public static <T> T[] ˋ(final Parcel parcel, final int header, final Parcelable.Creator<T> creator) {
        return ParcelFields.readTypedArray(parcel, header, creator);
    }

    public static void ˋ(final Parcel parcel, final int id, final int size) {
        ParcelFields.writeFieldHeader(parcel, id, size);
    }

    public static void ˊ(final Parcel parcel, final int id, final String value) {
        ParcelFields.writeString(parcel, id, value);
    }

    public static <T extends Parcelable> void ˊ(final Parcel parcel, final int id, final T[] value, final int flags) {
        ParcelFields.writeTypedArray(parcel, id, value, flags);
    }
}
