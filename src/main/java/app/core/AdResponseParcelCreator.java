/*
 * Converts AdResponseParcel objects to and from a Parcel using the same tagged, length-prefixed
 * layout as the request creator. readAdResponse loops over tags up to the block end and stores
 * recognised ids in locals. It builds the object only if the loop stops exactly at end.
 * writeAdResponse writes each field with its id and then back-patches the block length, while the
 * Parcelable.Creator methods delegate to the static reader.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.request.AdResponseParcel;
import com.google.android.gms.ads.internal.request.LargeParcelTeleporter;

import java.util.ArrayList;

/**
 * The class holds no fields; both static methods work only on the Parcel passed in, so one
 * instance can serve as the creator for every read.
 */
public final class AdResponseParcelCreator
        implements Parcelable.Creator {

    public static AdResponseParcel readAdResponse(Parcel in) {
        // end is the loop bound and the target of the closing check; data after it belongs to
        // whatever follows this object in the parcel.
        int         end         = ParcelFields.readHeader(in);
        // Locals start at defaults and keep them if their id never appears, so a block lacking
        // some ids still yields an object with zeros, false and nulls in those slots; each name's
        // number is its field id.
        int         versionCode = 0;
        String      s2          = null;
        String      s3          = null;
        ArrayList<String> a4    = null;
        int         i5          = 0;
        ArrayList<String> a6    = null;
        long        l7          = 0L;
        boolean     bo8         = false;
        long        l9          = 0L;
        ArrayList<String> a10   = null;
        long        l11         = 0L;
        int         i12         = 0;
        String      s13         = null;
        long        l14         = 0L;
        String      s15         = null;
        boolean     bo18        = false;
        String      s19         = null;
        String      s21         = null;
        boolean     bo22        = false;
        boolean     bo23        = false;
        boolean     bo24        = false;
        boolean     bo25        = false;
        boolean     bo26        = false;
        int         i27         = 0;
        LargeParcelTeleporter a28 = null;
        String      s29         = null;
        String      s30         = null;
        boolean     bo31        = false;

        // The loop stops once the position reaches end; a field read that jumps beyond end also
        // ends it, and the check after the loop catches that.
        for (; in.dataPosition() < end; ) {
            // The tag's low 16 bits choose the case, while the full int is still passed to each
            // helper.
            int param = in.readInt();

            // the lower 16 bits hold the field id
            switch (param & 0xffff) {
                case 1:
                        // Before each fixed read, ensureFieldSize gets the width: 4 bytes for ints
                        // 1, 5, 12, 27 and the booleans, 8 for longs 7, 9, 11 and 14.
                        ParcelFields.ensureFieldSize(in, param, 4);
                        versionCode = in.readInt();
                        break;
                case 2:
                        s2            = ParcelFields.readString   (in, param);
                        break;
                case 3:
                        s3            = ParcelFields.readString   (in, param);
                        break;
                case 4:
                        a4            = ParcelFields.readStringList(in, param);
                        break;
                case 5:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        i5            = in.readInt();
                        break;
                case 6:
                        a6            = ParcelFields.readStringList(in, param);
                        break;
                case 7:
                        ParcelFields.ensureFieldSize(in, param, 8);
                        l7            = in.readLong();
                        break;
                case 8:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        // Booleans (ids 8, 18, 22 to 26 and 31) are stored as ints, and any
                        // nonzero value counts as true.
                        bo8           = in.readInt() != 0;
                        break;
                case 9:
                        ParcelFields.ensureFieldSize(in, param, 8);
                        l9            = in.readLong();
                        break;
                case 10:
                        a10           = ParcelFields.readStringList(in, param);
                        break;
                case 11:
                        ParcelFields.ensureFieldSize(in, param, 8);
                        l11           = in.readLong();
                        break;
                case 12:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        i12           = in.readInt();
                        break;
                case 13:
                        s13           = ParcelFields.readString   (in, param);
                        break;
                case 14:
                        ParcelFields.ensureFieldSize(in, param, 8);
                        l14           = in.readLong();
                        break;
                case 15:
                        s15           = ParcelFields.readString   (in, param);
                        break;
                // No case exists for ids 16, 17 or 20, so those tags go to the default branch.
                case 18:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        bo18          = in.readInt() != 0;
                        break;
                case 19:
                        s19           = ParcelFields.readString   (in, param);
                        break;
                case 21:
                        s21           = ParcelFields.readString   (in, param);
                        break;
                case 22:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        bo22          = in.readInt() != 0;
                        break;
                case 23:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        bo23          = in.readInt() != 0;
                        break;
                case 24:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        bo24          = in.readInt() != 0;
                        break;
                case 25:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        bo25          = in.readInt() != 0;
                        break;
                case 26:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        bo26          = in.readInt() != 0;
                        break;
                case 27:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        i27           = in.readInt();
                        break;
                case 28:
                        // Id 28 is the only nested parcelable here and is rebuilt by
                        // LargeParcelTeleporter's own CREATOR.
                        a28           = ParcelFields.readParcelable(in, param, LargeParcelTeleporter.CREATOR);
                        break;
                case 29:
                        s29           = ParcelFields.readString   (in, param);
                        break;
                case 30:
                        s30           = ParcelFields.readString   (in, param);
                        break;
                case 31:
                        ParcelFields.ensureFieldSize(in, param, 4);
                        bo31          = in.readInt() != 0;
                        break;
                default:
                        // Ids without a case are handed with their whole tag to skipUnknownField
                        // so the loop continues with the next tag.
                        ParcelFields.skipUnknownField(in, param);
                        break;
            }
        }

        // Only an exact match with end yields an object; stopping past end means a field overran
        // the declared length.
        if (in.dataPosition() == end) {
            return new AdResponseParcel( versionCode, s2, s3, a4, i5, a6, l7, bo8, l9, a10,
                                         l11,         i12,         s13, l14, s15, bo18, s19,
                                         s21,         bo22,        bo23, bo24, bo25, bo26,
                                         i27, a28, s29, s30, bo31);
        }

        // Thrown for an overrun; the message carries end, and 37 is just the builder's starting
        // capacity.
        throw new ParcelOverreadException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), in);
    }

    /**
     * Writes the AdResponseParcel to a parcel.
     */
    public static void writeAdResponse(AdResponseParcel adResponseParcel, Parcel out, int flags) {
        // object header; its length is patched in once all fields are written
        out.writeInt(-45243);
        // This zero reserves the length slot at header - 4; if the header int was written at 0,
        // the slot sits at 4 and header becomes 8.
        out.writeInt(0);
        int header = out.dataPosition();

        // Each fixed-width write states the same width the reader checks for that id, so changing
        // a field's type means changing both sides.
        ParcelFields.writeFieldHeader(out, 1, 4);
        out.writeInt(adResponseParcel.ˊ);

        // Strings, string lists and the int and boolean slots are written without flags; only id
        // 28 below receives them.
        ParcelFields.writeField(out, 2, adResponseParcel.ˋ);

        ParcelFields.writeField(out, 3, adResponseParcel.ˎ);

        ParcelFields.writeField(out, 4, adResponseParcel.ˏ);

        ParcelFields.writeFieldHeader(out, 5, 4);
        out.writeInt(adResponseParcel.ᐝ);

        ParcelFields.writeField(out, 6, adResponseParcel.ʻ);

        ParcelFields.writeFieldHeader(out, 7, 8);
        out.writeLong(adResponseParcel.ʼ);

        ParcelFields.writeFieldHeader(out, 8, 4);
        out.writeInt(adResponseParcel.ʽ ? 1 : 0);

        ParcelFields.writeFieldHeader(out, 9, 8);
        out.writeLong(adResponseParcel.ͺ);

        ParcelFields.writeField(out, 10, adResponseParcel.ι);

        ParcelFields.writeFieldHeader(out, 11, 8);
        out.writeLong(adResponseParcel.ʾ);

        ParcelFields.writeFieldHeader(out, 12, 4);
        out.writeInt(adResponseParcel.ʿ);

        ParcelFields.writeField(out, 13, adResponseParcel.ˈ);

        ParcelFields.writeFieldHeader(out, 14, 8);
        out.writeLong(adResponseParcel.ˉ);

        ParcelFields.writeField(out, 15, adResponseParcel.ˌ);

        // Id 19 goes out before 18, as do 23 before 22, 25 before 24, 27 before 26, 29 before 28
        // and 31 before 30; the reader dispatches by id, so order is free but each id's type is
        // not.
        ParcelFields.writeField(out, 19, adResponseParcel.ˑ);

        ParcelFields.writeFieldHeader(out, 18, 4);
        out.writeInt(adResponseParcel.ˍ ? 1 : 0);

        ParcelFields.writeField(out, 21, adResponseParcel.ـ);

        ParcelFields.writeFieldHeader(out, 23, 4);
        out.writeInt(adResponseParcel.ᐨ ? 1 : 0);

        ParcelFields.writeFieldHeader(out, 22, 4);
        out.writeInt(adResponseParcel.ᐧ ? 1 : 0);

        ParcelFields.writeFieldHeader(out, 25, 4);
        out.writeInt(adResponseParcel.ﾞ ? 1 : 0);

        ParcelFields.writeFieldHeader(out, 24, 4);
        out.writeInt(adResponseParcel.ﹳ ? 1 : 0);

        ParcelFields.writeFieldHeader(out, 27, 4);
        out.writeInt(adResponseParcel.ՙ);

        ParcelFields.writeFieldHeader(out, 26, 4);
        out.writeInt(adResponseParcel.ʹ ? 1 : 0);

        ParcelFields.writeField(out, 29, adResponseParcel.ٴ);

        // flags are forwarded so the nested object's own write can act on them.
        ParcelFields.writeField(out, 28, adResponseParcel.י, flags);

        ParcelFields.writeFieldHeader(out, 31, 4);
        out.writeInt(adResponseParcel.ᵎ ? 1 : 0);

        ParcelFields.writeField(out, 30, adResponseParcel.ᴵ);

        // The length is patched in place: seek to the slot, store end - header, then return to end
        // so the next write follows the block; with header 8 and end 120, 112 goes into position
        // 4.
        int end = out.dataPosition();
        out.setDataPosition(header - 4);
        out.writeInt(end - header);
        out.setDataPosition(end);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns a typed array of length i with every slot null.
        return new AdResponseParcel[i];
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        // Delegates to readAdResponse, so both routes read the same layout and throw the same
        // overread exception.
        return readAdResponse(in);
    }
}
