package com.google.android.gms.ads.internal.client;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which no registry reachable here
 * serves. Only the members that the project calls; the field names are the ones the project reads.
 * It goes into a parcel field by field in constructor order.
 */
public final class AdRequestParcel implements Parcelable {
    public static final Parcelable.Creator<AdRequestParcel> CREATOR = new Parcelable.Creator<AdRequestParcel>() {
        @Override
        public AdRequestParcel createFromParcel(Parcel in) {
            int versionCode = in.readInt();
            long birthday = in.readLong();
            Bundle extras = in.readBundle(getClass().getClassLoader());
            int gender = in.readInt();
            List<String> keywords = in.createStringArrayList();
            boolean testDevice = in.readInt() != 0;
            int tagForChildDirected = in.readInt();
            boolean manualImpressions = in.readInt() != 0;
            String publisherProvidedId = in.readString();
            SearchAdRequestParcel searchAdRequest = in.readInt() != 0 ? new SearchAdRequestParcel() : null;
            Location location = in.readParcelable(Location.class.getClassLoader(), Location.class);
            String contentUrl = in.readString();
            Bundle networkExtras = in.readBundle(getClass().getClassLoader());
            Bundle customTargeting = in.readBundle(getClass().getClassLoader());
            List<String> categoryExclusions = in.createStringArrayList();
            String requestAgent = in.readString();
            String requestPackage = in.readString();
            return new AdRequestParcel(versionCode, birthday, extras, gender, keywords, testDevice,
                    tagForChildDirected, manualImpressions, publisherProvidedId, searchAdRequest, location,
                    contentUrl, networkExtras, customTargeting, categoryExclusions, requestAgent, requestPackage);
        }

        @Override
        public AdRequestParcel[] newArray(int size) {
            return new AdRequestParcel[size];
        }
    };

    public final int ˊ;
    public final long ˋ;
    public final Bundle ˎ;
    public final int ˏ;
    public final List<String> ᐝ;
    public final boolean ʻ;
    public final int ʼ;
    public final boolean ʽ;
    public final String ͺ;
    public final SearchAdRequestParcel ι;
    public final Location ʾ;
    public final String ʿ;
    public final Bundle ˈ;
    public final Bundle ˉ;
    public final List<String> ˌ;
    public final String ˍ;
    public final String ˑ;

    public AdRequestParcel(int versionCode, long birthday, Bundle extras, int gender, List<String> keywords,
            boolean testDevice, int tagForChildDirected, boolean manualImpressions, String publisherProvidedId,
            SearchAdRequestParcel searchAdRequest, Location location, String contentUrl, Bundle networkExtras,
            Bundle customTargeting, List<String> categoryExclusions, String requestAgent, String requestPackage) {
        this.ˊ = versionCode;
        this.ˋ = birthday;
        this.ˎ = extras;
        this.ˏ = gender;
        this.ᐝ = keywords;
        this.ʻ = testDevice;
        this.ʼ = tagForChildDirected;
        this.ʽ = manualImpressions;
        this.ͺ = publisherProvidedId;
        this.ι = searchAdRequest;
        this.ʾ = location;
        this.ʿ = contentUrl;
        this.ˈ = networkExtras;
        this.ˉ = customTargeting;
        this.ˌ = categoryExclusions;
        this.ˍ = requestAgent;
        this.ˑ = requestPackage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(ˊ);
        out.writeLong(ˋ);
        out.writeBundle(ˎ);
        out.writeInt(ˏ);
        out.writeStringList(ᐝ);
        out.writeInt(ʻ ? 1 : 0);
        out.writeInt(ʼ);
        out.writeInt(ʽ ? 1 : 0);
        out.writeString(ͺ);
        out.writeInt(ι != null ? 1 : 0);
        out.writeParcelable(ʾ, flags);
        out.writeString(ʿ);
        out.writeBundle(ˈ);
        out.writeBundle(ˉ);
        out.writeStringList(ˌ);
        out.writeString(ˍ);
        out.writeString(ˑ);
    }
}
