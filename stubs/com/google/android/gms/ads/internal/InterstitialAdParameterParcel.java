package com.google.android.gms.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which no registry reachable here
 * serves. Only the members that the project calls.
 */
public final class InterstitialAdParameterParcel implements Parcelable {
    public static final Parcelable.Creator<InterstitialAdParameterParcel> CREATOR = new Parcelable.Creator<InterstitialAdParameterParcel>() {
        @Override
        public InterstitialAdParameterParcel createFromParcel(Parcel in) {
            return new InterstitialAdParameterParcel();
        }

        @Override
        public InterstitialAdParameterParcel[] newArray(int size) {
            return new InterstitialAdParameterParcel[size];
        }
    };

    public InterstitialAdParameterParcel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}
