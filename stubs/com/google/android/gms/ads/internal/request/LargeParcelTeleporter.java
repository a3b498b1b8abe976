package com.google.android.gms.ads.internal.request;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which no registry reachable here
 * serves. Only the members that the project calls.
 */
public final class LargeParcelTeleporter implements Parcelable {
    public static final Parcelable.Creator<LargeParcelTeleporter> CREATOR = new Parcelable.Creator<LargeParcelTeleporter>() {
        @Override
        public LargeParcelTeleporter createFromParcel(Parcel in) {
            return new LargeParcelTeleporter();
        }

        @Override
        public LargeParcelTeleporter[] newArray(int size) {
            return new LargeParcelTeleporter[size];
        }
    };

    public LargeParcelTeleporter() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}
