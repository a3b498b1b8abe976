/*
 * Converts AdRequestInfoParcel objects to and from a Parcel as tagged fields inside a
 * length-prefixed block. readAdRequestInfo walks the block tag by tag and keeps each recognised
 * value in a local. It passes them all to the constructor only once the block is consumed exactly.
 * writeAdRequestInfo emits the same ids from the object's fields and then back-patches the block
 * length. createFromParcel delegates to the static reader, and reader and writer must agree on
 * each id's type and width.
 */
package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.AdRequestParcel;
import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.formats.NativeAdOptionsParcel;
import com.google.android.gms.ads.internal.request.AdRequestInfoParcel;
import com.google.android.gms.ads.internal.request.CapabilityParcel;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

import java.util.ArrayList;

/**
 * Util class for reading and writing a AdRequestInfoParcel from and to a Parcel.
 */
public final class AdRequestInfoParcelCreator
        implements Parcelable.Creator {

    /**
     * Creates a AdRequestInfoParcel from a Parcel.
     */
    public static AdRequestInfoParcel readAdRequestInfo(Parcel in) {
        // readHeader returns the data position where this object's block ends; it bounds the loop
        // below and is the position the final check must hit exactly.
        int         end    = ParcelFields.readHeader(in);

        // Each local starts at its type's default (0, 0F, 0L, false or null), and that default is
        // what the constructor receives for any id absent from the parcel; the number in each name
        // is the field id that fills it.
        int         versionCode = 0;
        Bundle      b2     = null;
        AdRequestParcel       a3  = null;
        AdSizeParcel          a4  = null;
        String      s5     = null;
        ApplicationInfo       a6  = null;
        PackageInfo           a7  = null;
        String      s8     = null;
        String      s9     = null;
        String      s10    = null;
        VersionInfoParcel     a11 = null;
        Bundle      b12    = null;
        int         i13    = 0;
        ArrayList<String> a14 = null;
        Bundle      b15    = null;
        boolean     bo16   = false;
        Messenger             a17 = null;
        int         i18    = 0;
        int         i19    = 0;
        float       f20    = 0F;
        String      s21    = null;
        long        l25    = 0L;
        String      s26    = null;
        ArrayList<String> a27 = null;
        String      s28    = null;
        NativeAdOptionsParcel a29 = null;
        ArrayList<String> a30 = null;
        long        l31    = 0L;
        CapabilityParcel      a32 = null;
        String      s33    = null;

        // Fields may arrive in any order because each pass dispatches on the id alone; if an id
        // repeats, the later value overwrites the earlier one.
        for (; in.dataPosition() < end; ) {
            // Every field starts with one int tag; only its low 16 bits pick the case, but the
            // whole tag is passed to each helper along with the parcel.
            int param = in.readInt();

            // the lower 16 bits hold the field id
            switch (param & 0xffff) {

                case   1:
                        // Fixed-width fields call ensureFieldSize with the byte count the next
                        // read consumes: 4 for this id and for 13, 16, 18, 19 and 20, and 8 for
                        // the longs at 25 and 31.
                        ParcelFields.ensureFieldSize(in, param, 4);
                        versionCode      = in.readInt();
                        break;

                case   2:
                        b2               = ParcelFields.readBundle    (in, param);
                        break;

                case   3:
                        // Parcelable-valued fields are rebuilt through their own type's CREATOR,
                        // so the nested object's layout is decided by that class, not here.
                        a3               = ParcelFields.readParcelable(in, param, AdRequestParcel .CREATOR     );
                        break;

                case   4:
                        a4               = ParcelFields.readParcelable(in, param, AdSizeParcel    .CREATOR     );
                        break;

                case   5:
                        s5               = ParcelFields.readString    (in, param);
                        break;

                case   6:
                        a6               = ParcelFields.readParcelable(in, param, ApplicationInfo .CREATOR     );
                        break;

                case   7:
                        a7               = ParcelFields.readParcelable(in, param, PackageInfo     .CREATOR     );
                        break;

                case   8:
                        s8               = ParcelFields.readString    (in, param);
                        break;

                case   9:
                        s9               = ParcelFields.readString    (in, param);
                        break;

                case  10:
                        s10              = ParcelFields.readString    (in, param);
                        break;

                case  11:
                        a11              = ParcelFields.readParcelable(in, param, VersionInfoParcel.CREATOR     );
                        break;

                case  12:
                        b12              = ParcelFields.readBundle    (in, param);
                        break;

                case  13:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        i13              = in.readInt();
                        break;

                case  14:
                        // Ids 14, 27 and 30 are string lists; an absent field leaves null rather
                        // than an empty list.
                        a14              = ParcelFields.readStringList(in, param);
                        break;

                case  15:
                        b15              = ParcelFields.readBundle    (in, param);
                        break;

                case  16:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        // The boolean travels as an int, and any nonzero value reads as true,
                        // matching the 1 or 0 the writer emits.
                        bo16             = in.readInt() != 0;
                        break;

                case  17:
                        a17              = ParcelFields.readParcelable(in, param, Messenger       .CREATOR     );
                        break;

                case  18:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        i18              = in.readInt();
                        break;

                case  19:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        i19              = in.readInt();
                        break;

                case  20:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        f20              = in.readFloat();
                        break;

                case  21:
                        s21              = ParcelFields.readString    (in, param);
                        break;

                case  25:
                        ParcelFields.ensureFieldSize(in, param, 8);
                        l25              = in.readLong();
                        break;

                case  26:
                        s26              = ParcelFields.readString    (in, param);
                        break;

                case  27:
                        a27              = ParcelFields.readStringList(in, param);
                        break;

                case  28:
                        s28              = ParcelFields.readString    (in, param);
                        break;

                case  29:
                        a29              = ParcelFields.readParcelable(in, param, NativeAdOptionsParcel.CREATOR );
                        break;

                case  30:
                        a30              = ParcelFields.readStringList(in, param);
                        break;

                case  31:
                        ParcelFields.ensureFieldSize(in, param, 8);
                        l31              = in.readLong();
                        break;

                case  32:
                        a32              = ParcelFields.readParcelable(in, param, CapabilityParcel .CREATOR     );
                        break;

                case  33:
                        s33              = ParcelFields.readString    (in, param);
                        break;

                default:
                        // Tags with no case here, such as ids 22 to 24, are passed with their full
                        // tag to skipUnknownField instead of ending the loop.
                        ParcelFields.skipUnknownField(in, param);
                        break;
            }
        }

        // Equality is required: if the last field's read carried the position past end, the data
        // disagreed with the declared length and no object is built.
        if (in.dataPosition() == end) {
            return new AdRequestInfoParcel( versionCode, b2, a3, a4, s5, a6, a7, s8, s9, s10, a11,
                                            b12, i13, a14, b15, bo16, a17, i18, i19,
                                            f20, s21, l25, s26, a27, s28, a29, a30, l31, a32,
                                            s33);
        }

        // The message includes end to show the boundary that was overrun; 37 is only the builder's
        // initial capacity.
        throw new ParcelOverreadException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), in);
    }

    /**
     * Writes the AdRequestInfoParcel to a parcel.
     */
    public static void writeAdRequestInfo(AdRequestInfoParcel adRequestInfoParcel, Parcel out, int flags) {
        // object header; its length is patched in once all fields are written
        out.writeInt(-45243);
        // With the header int at position 0, this placeholder sits at 4 and header becomes 8, so
        // header - 4 always addresses it.
        out.writeInt(0);
        // header marks where field data begins, so end - header later counts only the field bytes,
        // not the two header ints.
        int header = out.dataPosition();

        // Fixed-width fields write a tag carrying the id and byte width, then the raw value; the
        // width must equal what the reader passes to ensureFieldSize for that id.
        ParcelFields.writeFieldHeader(out, 1, 4);
        out.writeInt(adRequestInfoParcel.ˊ);

        ParcelFields.writeField(out, 2, adRequestInfoParcel.ˋ);

        // Only parcelable-valued fields receive flags, forwarded to the nested object's write;
        // strings, Bundles and string lists are written without them.
        ParcelFields.writeField(out, 3, adRequestInfoParcel.ˎ, flags);

        ParcelFields.writeField(out, 4, adRequestInfoParcel.ˏ, flags);

        ParcelFields.writeField(out, 5, adRequestInfoParcel.ᐝ);

        ParcelFields.writeField(out, 6, adRequestInfoParcel.ʻ, flags);

        ParcelFields.writeField(out, 7, adRequestInfoParcel.ʼ, flags);

        ParcelFields.writeField(out, 8, adRequestInfoParcel.ʽ);

        ParcelFields.writeField(out, 9, adRequestInfoParcel.ͺ);

        ParcelFields.writeField(out, 10, adRequestInfoParcel.ι);

        ParcelFields.writeField(out, 11, adRequestInfoParcel.ʾ, flags);

        ParcelFields.writeField(out, 12, adRequestInfoParcel.ʿ);

        ParcelFields.writeFieldHeader(out, 13, 4);
        out.writeInt(adRequestInfoParcel.ˈ);

        ParcelFields.writeField(out, 14, adRequestInfoParcel.ˉ);

        ParcelFields.writeField(out, 15, adRequestInfoParcel.ˌ);

        // Id 17 goes out before 16, and likewise 19 before 18, 21 before 20, 27 before 26, 29
        // before 28 and 31 before 30; the reader matches by id, so order is free as long as each
        // id keeps its type.
        ParcelFields.writeField(out, 17, adRequestInfoParcel.ˑ, flags);

        ParcelFields.writeFieldHeader(out, 16, 4);
        // Stored as 1 or 0 in a 4-byte slot, which the reader turns back into a boolean by testing
        // for nonzero.
        out.writeInt(adRequestInfoParcel.ˍ ? 1 : 0);

        ParcelFields.writeFieldHeader(out, 19, 4);
        out.writeInt(adRequestInfoParcel.ᐧ);

        ParcelFields.writeFieldHeader(out, 18, 4);
        out.writeInt(adRequestInfoParcel.ـ);

        ParcelFields.writeField(out, 21, adRequestInfoParcel.ﹳ);

        ParcelFields.writeFieldHeader(out, 20, 4);
        out.writeFloat(adRequestInfoParcel.ᐨ);

        ParcelFields.writeFieldHeader(out, 25, 8);
        out.writeLong(adRequestInfoParcel.ﾞ);

        ParcelFields.writeField(out, 27, adRequestInfoParcel.ՙ);

        ParcelFields.writeField(out, 26, adRequestInfoParcel.ʹ);

        ParcelFields.writeField(out, 29, adRequestInfoParcel.ٴ, flags);

        ParcelFields.writeField(out, 28, adRequestInfoParcel.י);

        ParcelFields.writeFieldHeader(out, 31, 8);
        out.writeLong(adRequestInfoParcel.ᵎ);

        ParcelFields.writeField(out, 30, adRequestInfoParcel.ᴵ);

        ParcelFields.writeField(out, 32, adRequestInfoParcel.ᵔ, flags);

        ParcelFields.writeField(out, 33, adRequestInfoParcel.ᵢ);

        int end = out.dataPosition();
        // Seek back to the placeholder, overwrite it with the field length, then return to end so
        // later writes append after this block; with header 8 and end 200, 192 lands at position
        // 4.
        out.setDataPosition(header - 4);
        out.writeInt(end - header);
        out.setDataPosition(end);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AdRequestInfoParcel[size];
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        // Delegates to the static reader, so this entry point and readAdRequestInfo behave
        // identically, including the overread exception.
        return readAdRequestInfo(in);
    }
}
