package com.google.android.gms.ads.internal.request;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.CapabilityParcelCreator;

/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which no registry reachable here
 * serves. Only the members that the project calls.
 */
public final class CapabilityParcel implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<CapabilityParcel> CREATOR = new CapabilityParcelCreator();

    public final int ˊ;
    public final boolean ˋ;
    public final boolean ˎ;

    public CapabilityParcel(int versionCode, boolean first, boolean second) {
        this.ˊ = versionCode;
        this.ˋ = first;
        this.ˎ = second;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        CapabilityParcelCreator.writeCapability(this, out);
    }
}
