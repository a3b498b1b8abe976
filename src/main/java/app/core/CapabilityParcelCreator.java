package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.request.CapabilityParcel;

/**
 * A utility class for reading and writing a CapabilityParcel from and to a Parcel.
 */
public final class CapabilityParcelCreator
        implements Parcelable.Creator {

    /**
     * Writes the CapabilityParcel to a parcel.
     */
    public static void writeCapability(CapabilityParcel cParcel, Parcel out) {
        // object header; its length is patched in once all fields are written
        out.writeInt(-45243);
        out.writeInt(0);
        // The length slot sits at header - 4, and header marks where the field bytes begin.
        int header = out.dataPosition();

        ParcelFields.writeFieldHeader(out, 1, 4);
        out.writeInt(cParcel.ˊ);
        ParcelFields.writeFieldHeader(out, 2, 4);
        out.writeInt(cParcel.ˋ ? 1 : 0);
        ParcelFields.writeFieldHeader(out, 3, 4);
        out.writeInt(cParcel.ˎ ? 1 : 0);

        // Three 4-byte fields, each with its own header, make up the bytes between header and end.
        int end = out.dataPosition();
        out.setDataPosition(header - 4);
        // Rewinding to end keeps later writes from landing inside this object.
        out.writeInt(end - header);
        out.setDataPosition(end);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CapabilityParcel[size];
    }

    /**
     * Creates a CapabilityParcel from a Parcel.
     */
    @Override
    public final Object createFromParcel(Parcel in) {
        // Fields absent from the parcel stay 0 or false. Any unknown id is skipped.
        int         end    = ParcelFields.readHeader(in);
        int            versionCode = 0;
        boolean            z2     = false;
        boolean            z3     = false;
        for (; in.dataPosition() < end; ) {
            int param = in.readInt();

            // the lower 16 bits hold the field id
            switch (param & 0xffff) {
            case 1:
                ParcelFields.ensureFieldSize(in, param, 4);
                versionCode        =  in.readInt();
                break;
            case 2:
                ParcelFields.ensureFieldSize(in, param, 4);
                z2            = in.readInt() != 0;
                break;
            case 3:
                ParcelFields.ensureFieldSize(in, param, 4);
                z3            = in.readInt() != 0;
                break;
            default:
                ParcelFields.skipUnknownField(in, param);
                break;
            }
        }
        // Anything other than an exact stop at end means a field overran this object's length.
        if (in.dataPosition() == end)
            return new CapabilityParcel( versionCode, z2, z3 );
        else
            throw new ParcelOverreadException("Overread allowed size end=" + end, in);
    }
}
