package com.google.android.gms.ads.internal.overlay;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which no registry reachable here
 * serves. Only the members that the project calls.
 */
public final class AdLauncherIntentInfoParcel implements Parcelable {
    public static final Parcelable.Creator<AdLauncherIntentInfoParcel> CREATOR = new Parcelable.Creator<AdLauncherIntentInfoParcel>() {
        @Override
        public AdLauncherIntentInfoParcel createFromParcel(Parcel in) {
            return new AdLauncherIntentInfoParcel();
        }

        @Override
        public AdLauncherIntentInfoParcel[] newArray(int size) {
            return new AdLauncherIntentInfoParcel[size];
        }
    };

    public AdLauncherIntentInfoParcel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}
