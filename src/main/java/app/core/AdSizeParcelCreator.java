/*
 * Reads and writes an AdSizeParcel as a length-prefixed run of id-tagged fields. writeAdSize
 * writes a header, a zero length placeholder and fields 1 to 10 in order, then patches in the
 * length. readAdSize reads up to the end position returned by ParcelFields.readHeader and
 * dispatches each field by its id, so the order of fields does not matter. The Creator methods
 * delegate to readAdSize and allocate typed arrays.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.AdSizeParcel;

public final class AdSizeParcelCreator implements Parcelable.Creator {
    public static AdSizeParcel readAdSize(final Parcel parcel) {
        // Each value below keeps its default (0, null or false) if its id never appears before
        // end, so a parcel with fewer fields still yields an AdSizeParcel.
        int end = ParcelFields.readHeader(parcel);
        int firstInt = 0;
        String s = null;
        int secondInt = 0;
        int thirdInt = 0;
        boolean firstFlag = false;
        int fourthInt = 0;
        int fifthInt = 0;
        AdSizeParcel[] adSizeParcelArray = null;
        boolean secondFlag = false;
        boolean thirdFlag = false;
        // Fields may arrive in any order, and a repeated id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the lower 16 bits of a field header hold the field id
            switch (0xFFFF & header) {
                case 1:
                    // Each fixed-width field passes its header to ensureSize with 4, the byte
                    // count of the int read next.
                    ParcelFields.ensureSize(parcel, header, 4);
                    firstInt = parcel.readInt();
                    continue;
                case 2:
                    s = ParcelFields.readString(parcel, header);
                    continue;
                case 3:
                    ParcelFields.ensureSize(parcel, header, 4);
                    secondInt = parcel.readInt();
                    continue;
                case 4:
                    ParcelFields.ensureSize(parcel, header, 4);
                    thirdInt = parcel.readInt();
                    continue;
                case 5:
                    ParcelFields.ensureSize(parcel, header, 4);
                    firstFlag = parcel.readInt() != 0;
                    continue;
                case 6:
                    ParcelFields.ensureSize(parcel, header, 4);
                    fourthInt = parcel.readInt();
                    continue;
                case 7:
                    ParcelFields.ensureSize(parcel, header, 4);
                    fifthInt = parcel.readInt();
                    continue;
                case 8:
                    // Field 8 is an array of nested AdSizeParcel values built by the same CREATOR,
                    // so sizes can contain further sizes.
                    adSizeParcelArray = ParcelFields.readTypedArray(parcel, header, AdSizeParcel.CREATOR);
                    continue;
                case 9:
                    ParcelFields.ensureSize(parcel, header, 4);
                    secondFlag = parcel.readInt() != 0;
                    continue;
                case 10:
                    ParcelFields.ensureSize(parcel, header, 4);
                    thirdFlag = parcel.readInt() != 0;
                    continue;
            }
            // Ids outside 1 to 10 land here and go to skipUnknownField instead of ending the read.
            ParcelFields.skipUnknownField(parcel, header);
        }
        // Stopping past end means a field consumed bytes beyond the object's declared length, so
        // the read fails rather than return data read out of alignment.
        if (parcel.dataPosition() != end) {
            throw new ParcelOverreadException("Overread allowed size end=" + end, parcel);
        }
        return new AdSizeParcel(firstInt, s, secondInt, thirdInt, firstFlag, fourthInt, fifthInt,
                adSizeParcelArray, secondFlag, thirdFlag);
    }

    @Override
    public final Object createFromParcel(final Parcel parcel) {
        return readAdSize(parcel);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new AdSizeParcel[size];
    }

    public static void writeAdSize(final AdSizeParcel adSizeParcel, final Parcel parcel, final int flags) {
        // object header with a length placeholder that is filled in at the end
        parcel.writeInt(-45243);
        // With the parcel at 0, the header fills bytes 0-3, this zero fills 4-7 and start is 8; if
        // the fields take 60 bytes, end is 68 and 60 is written back at position 4.
        parcel.writeInt(0);
        int start = parcel.dataPosition();
        ParcelFields.writeFieldHeader(parcel, 1, 4);
        parcel.writeInt(adSizeParcel.ˊ);
        ParcelFields.writeString(parcel, 2, adSizeParcel.ˋ);
        ParcelFields.writeFieldHeader(parcel, 3, 4);
        parcel.writeInt(adSizeParcel.ˎ);
        ParcelFields.writeFieldHeader(parcel, 4, 4);
        parcel.writeInt(adSizeParcel.ˏ);
        ParcelFields.writeFieldHeader(parcel, 5, 4);
        parcel.writeInt(adSizeParcel.ᐝ ? 1 : 0);
        ParcelFields.writeFieldHeader(parcel, 6, 4);
        parcel.writeInt(adSizeParcel.ʻ);
        ParcelFields.writeFieldHeader(parcel, 7, 4);
        parcel.writeInt(adSizeParcel.ʼ);
        ParcelFields.writeTypedArray(parcel, 8, adSizeParcel.ʽ, flags);
        ParcelFields.writeFieldHeader(parcel, 9, 4);
        parcel.writeInt(adSizeParcel.ͺ ? 1 : 0);
        ParcelFields.writeFieldHeader(parcel, 10, 4);
        parcel.writeInt(adSizeParcel.ι ? 1 : 0);
        int end = parcel.dataPosition();
        int length = end - start;
        parcel.setDataPosition(start - 4);
        parcel.writeInt(length);
        // Restoring end makes later writes follow this object instead of overwriting its fields.
        parcel.setDataPosition(end);
    }
}
