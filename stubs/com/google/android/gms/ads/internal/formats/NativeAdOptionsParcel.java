package com.google.android.gms.ads.internal.formats;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which no registry reachable here
 * serves. Only the members that the project calls.
 */
public final class NativeAdOptionsParcel implements Parcelable {
    public static final Parcelable.Creator<NativeAdOptionsParcel> CREATOR = new Parcelable.Creator<NativeAdOptionsParcel>() {
        @Override
        public NativeAdOptionsParcel createFromParcel(Parcel in) {
            return new NativeAdOptionsParcel();
        }

        @Override
        public NativeAdOptionsParcel[] newArray(int size) {
            return new NativeAdOptionsParcel[size];
        }
    };

    public NativeAdOptionsParcel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}
