/*
 * Converts an ad overlay object to and from a tagged-field parcel format. In this format each
 * field starts with an int header whose low 16 bits hold the field id. createFromParcel first
 * reads the object header to get an end position. It then reads fields until it reaches that
 * position, dispatching on the id and skipping ids it doesn't know. writeToParcel writes a marker
 * and a zero length placeholder, then the fields, and finally goes back to overwrite the
 * placeholder with the byte count.
 */
package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.InterstitialAdParameterParcel;
import com.google.android.gms.ads.internal.overlay.AdLauncherIntentInfoParcel;
import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

/**
 * Serves the platform Parcelable.Creator contract; writeToParcel is the matching static writer,
 * and both sides must agree on field ids and kinds.
 */
public final class AdOverlayInfoParcelCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        // Returns an array of nulls typed as AdOverlayInfoParcel, so callers can cast it to that
        // array type.
        return new AdOverlayInfoParcel[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        Parcel parcel2 = parcel;
        // The returned value is an absolute end position in the parcel, since the loop compares
        // dataPosition against it.
        int readHeader = ParcelFields.readHeader(parcel);
        // Any field missing from the parcel keeps these defaults (0, null, false), so a writer
        // that omits fields still produces an object.
        int i = 0;
        AdLauncherIntentInfoParcel adLauncherIntentInfoParcel = null;
        IBinder iBinder = null;
        IBinder iBinder2 = null;
        IBinder iBinder3 = null;
        IBinder iBinder4 = null;
        String str = null;
        boolean z = false;
        String str2 = null;
        IBinder iBinder5 = null;
        int i2 = 0;
        int i3 = 0;
        String str3 = null;
        VersionInfoParcel versionInfoParcel = null;
        IBinder iBinder6 = null;
        String str4 = null;
        InterstitialAdParameterParcel interstitialAdParameterParcel = null;
        while (parcel2.dataPosition() < readHeader) {
            int readInt = parcel.readInt();
            // The mask keeps only the low 16 bits as the field id; for example 65544 & 65535 = 8.
            // The full header is still passed to each helper.
            switch (65535 & readInt) {
                case 1:
                    // Verifies the header declares 4 bytes before the raw int read, matching
                    // writeFieldHeader(parcel, 1, 4) on the write side.
                    ParcelFields.ensureSize(parcel2, readInt, 4);
                    i = parcel2.readInt();
                    break;
                case 2:
                    adLauncherIntentInfoParcel = ParcelFields.readParcelable(parcel2, readInt, AdLauncherIntentInfoParcel.CREATOR);
                    break;
                case 3:
                    iBinder = ParcelFields.readBinder(parcel2, readInt);
                    break;
                case 4:
                    iBinder2 = ParcelFields.readBinder(parcel2, readInt);
                    break;
                case 5:
                    iBinder3 = ParcelFields.readBinder(parcel2, readInt);
                    break;
                case 6:
                    iBinder4 = ParcelFields.readBinder(parcel2, readInt);
                    break;
                case 7:
                    str = ParcelFields.readString(parcel2, readInt);
                    break;
                case 8:
                    ParcelFields.ensureSize(parcel2, readInt, 4);
                    // Any nonzero int reads as true; the writer only ever emits 1 or 0.
                    z = parcel2.readInt() != 0;
                    break;
                case 9:
                    str2 = ParcelFields.readString(parcel2, readInt);
                    break;
                case 10:
                    iBinder5 = ParcelFields.readBinder(parcel2, readInt);
                    break;
                case 11:
                    ParcelFields.ensureSize(parcel2, readInt, 4);
                    i2 = parcel2.readInt();
                    break;
                case 12:
                    ParcelFields.ensureSize(parcel2, readInt, 4);
                    i3 = parcel2.readInt();
                    break;
                case 13:
                    str3 = ParcelFields.readString(parcel2, readInt);
                    break;
                case 14:
                    versionInfoParcel = ParcelFields.readParcelable(parcel2, readInt, VersionInfoParcel.CREATOR);
                    break;
                case 15:
                    iBinder6 = ParcelFields.readBinder(parcel2, readInt);
                    break;
                case 16:
                    str4 = ParcelFields.readString(parcel2, readInt);
                    break;
                case 17:
                    interstitialAdParameterParcel = ParcelFields.readParcelable(parcel2, readInt, InterstitialAdParameterParcel.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped instead of rejected, so a parcel with extra fields
                    // can still be read.
                    ParcelFields.skipUnknownField(parcel2, readInt);
                    break;
            }
        }
        // Reading must end exactly at the declared end; stopping past it means a field read over
        // its bounds, and that case throws.
        if (parcel.dataPosition() == readHeader) {
            return new AdOverlayInfoParcel(i, adLauncherIntentInfoParcel, iBinder, iBinder2, iBinder3, iBinder4, str, z, str2, iBinder5, i2, i3, str3, versionInfoParcel, iBinder6, str4, interstitialAdParameterParcel);
        }
        Parcel parcel3 = parcel;
        StringBuilder sb = new StringBuilder(37);
        sb.append("Overread allowed size end=");
        sb.append(readHeader);
        throw new ParcelOverreadException(sb.toString(), parcel3);
    }

    /**
     * The i flags are passed through to the nested parcelables, but this method never reads them
     * itself.
     */
    public static void writeToParcel(AdOverlayInfoParcel adOverlayInfoParcel, Parcel parcel, int i) {
        parcel.writeInt(-45243);
        // Placeholder length, overwritten at the end; start marks the first byte after it.
        parcel.writeInt(0);
        int start = parcel.dataPosition();
        ParcelFields.writeFieldHeader(parcel, 1, 4);
        parcel.writeInt(adOverlayInfoParcel.ˊ);
        ParcelFields.writeParcelable(parcel, 2, adOverlayInfoParcel.ˋ, i);
        // Each of these fields goes through BinderWrapper.wrap(...).asBinder(), while the reader
        // receives a plain IBinder.
        ParcelFields.writeBinder(parcel, 3, BinderWrapper.wrap(adOverlayInfoParcel.ˎ).asBinder());
        ParcelFields.writeBinder(parcel, 4, BinderWrapper.wrap(adOverlayInfoParcel.ˏ).asBinder());
        ParcelFields.writeBinder(parcel, 5, BinderWrapper.wrap(adOverlayInfoParcel.ᐝ).asBinder());
        ParcelFields.writeBinder(parcel, 6, BinderWrapper.wrap(adOverlayInfoParcel.ʻ).asBinder());
        ParcelFields.writeString(parcel, 7, adOverlayInfoParcel.ʼ);
        ParcelFields.writeFieldHeader(parcel, 8, 4);
        parcel.writeInt(adOverlayInfoParcel.ʽ ? 1 : 0);
        ParcelFields.writeString(parcel, 9, adOverlayInfoParcel.ͺ);
        ParcelFields.writeBinder(parcel, 10, BinderWrapper.wrap(adOverlayInfoParcel.ι).asBinder());
        ParcelFields.writeFieldHeader(parcel, 11, 4);
        parcel.writeInt(adOverlayInfoParcel.ʾ);
        ParcelFields.writeFieldHeader(parcel, 12, 4);
        parcel.writeInt(adOverlayInfoParcel.ʿ);
        ParcelFields.writeString(parcel, 13, adOverlayInfoParcel.ˈ);
        ParcelFields.writeParcelable(parcel, 14, adOverlayInfoParcel.ˉ, i);
        ParcelFields.writeBinder(parcel, 15, BinderWrapper.wrap(adOverlayInfoParcel.ˌ).asBinder());
        // Field 17 is written before 16; the order doesn't matter because the reader dispatches by
        // id, not by position.
        ParcelFields.writeParcelable(parcel, 17, adOverlayInfoParcel.ˑ, i);
        ParcelFields.writeString(parcel, 16, adOverlayInfoParcel.ˍ);
        // Go back and fill in the object header with the number of bytes written.
        int end = parcel.dataPosition();
        int size = end - start;
        // start - 4 is the placeholder slot. For example, start 8 and end 120 store 112 at
        // position 4, then position returns to 120 so later writes append.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(size);
        parcel.setDataPosition(end);
    }
}
