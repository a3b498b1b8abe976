package com.google.android.gms.ads.internal.client;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.AdSizeParcelCreator;
import app.core.BannerSize;

/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which no registry reachable here
 * serves. Only the members that the project calls; the field names are the ones the project reads.
 * It is written and read as numbered fields by AdSizeParcelCreator.
 */
public final class AdSizeParcel implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<AdSizeParcel> CREATOR = new AdSizeParcelCreator();

    public final int ˊ;
    public final String ˋ;
    public final int ˎ;
    public final int ˏ;
    public final boolean ᐝ;
    public final int ʻ;
    public final int ʼ;
    public final AdSizeParcel[] ʽ;
    public final boolean ͺ;
    public final boolean ι;

    public AdSizeParcel(int versionCode, String format, int height, int heightPixels, boolean interstitial,
            int width, int widthPixels, AdSizeParcel[] supportedSizes, boolean native1, boolean native2) {
        this.ˊ = versionCode;
        this.ˋ = format;
        this.ˎ = height;
        this.ˏ = heightPixels;
        this.ᐝ = interstitial;
        this.ʻ = width;
        this.ʼ = widthPixels;
        this.ʽ = supportedSizes;
        this.ͺ = native1;
        this.ι = native2;
    }

    public AdSizeParcel(Context context, BannerSize size) {
        this(context, new BannerSize[] {size});
    }

    /** The first size is the banner's size; with several, all of them are kept as supported sizes. */
    public AdSizeParcel(Context context, BannerSize[] sizes) {
        float density = context.getResources().getDisplayMetrics().density;
        BannerSize first = sizes[0];
        this.ˊ = 5;
        this.ˋ = first.format;
        this.ˎ = first.height;
        this.ˏ = Math.round(first.height * density);
        this.ᐝ = false;
        this.ʻ = first.width;
        this.ʼ = Math.round(first.width * density);
        if (sizes.length > 1) {
            this.ʽ = new AdSizeParcel[sizes.length];
            for (int i = 0; i < sizes.length; i++) {
                this.ʽ[i] = new AdSizeParcel(context, sizes[i]);
            }
        } else {
            this.ʽ = null;
        }
        this.ͺ = false;
        this.ι = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        AdSizeParcelCreator.writeAdSize(this, out, flags);
    }
}
