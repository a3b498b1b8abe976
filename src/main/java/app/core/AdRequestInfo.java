/*
 * Holds the settings of an ad request as plain public fields. The fields either take defaults from
 * the no-argument constructor or are copied field by field from an AdRequestParcel. Callers read
 * and write the fields directly, and nothing here checks their values.
 */
package app.core;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.internal.client.AdRequestParcel;
import com.google.android.gms.ads.internal.client.SearchAdRequestParcel;

import java.util.ArrayList;
import java.util.List;

@KeepAnnotation
public final class AdRequestInfo {

    public long expiryTime;
    public Bundle extras;
    public int gender;
    public List<String> keywords;
    public boolean testMode;
    public int orientation;
    public boolean manualImpressions;
    public String contentUrl;
    public SearchAdRequestParcel searchRequest;
    public Location location;
    public String publisherId;
    public Bundle customTargeting;
    public Bundle pluginExtras;
    public List<String> testDevices;
    public String mediationTag;
    public String mediationId;

    /**
     * Unset numbers (expiry time, gender, orientation) default to -1 and the flags to false. The
     * single-value references start as null. The bundles and lists start as empty containers, so
     * callers can add to extras, keywords, customTargeting, pluginExtras and testDevices without
     * null checks.
     */
    public AdRequestInfo() {
        this.expiryTime = -1;
        this.extras = new Bundle();
        this.gender = -1;
        this.keywords = new ArrayList<String>();
        this.testMode = false;
        this.orientation = -1;
        this.manualImpressions = false;
        this.contentUrl = null;
        this.searchRequest = null;
        this.location = null;
        this.publisherId = null;
        this.customTargeting = new Bundle();
        this.pluginExtras = new Bundle();
        this.testDevices = new ArrayList<String>();
        this.mediationTag = null;
        this.mediationId = null;
    }

    /**
     * Each parcel field is assigned by reference, so the bundles and lists here are the parcel's
     * own objects and a change made through either side shows in both. A null parcel throws
     * NullPointerException on the first read.
     */
    public AdRequestInfo(final AdRequestParcel paramAdRequestParcel) {
        this.expiryTime = paramAdRequestParcel.ˋ;
        this.extras = paramAdRequestParcel.ˎ;
        this.gender = paramAdRequestParcel.ˏ;
        this.keywords = paramAdRequestParcel.ᐝ;
        this.testMode = paramAdRequestParcel.ʻ;
        this.orientation = paramAdRequestParcel.ʼ;
        this.manualImpressions = paramAdRequestParcel.ʽ;
        this.contentUrl = paramAdRequestParcel.ͺ;
        this.searchRequest = paramAdRequestParcel.ι;
        this.location = paramAdRequestParcel.ʾ;
        this.publisherId = paramAdRequestParcel.ʿ;
        this.customTargeting = paramAdRequestParcel.ˈ;
        this.pluginExtras = paramAdRequestParcel.ˉ;
        this.testDevices = paramAdRequestParcel.ˌ;
        this.mediationTag = paramAdRequestParcel.ˍ;
        this.mediationId = paramAdRequestParcel.ˑ;
    }
}
