package com.google.android.gms.ads.internal.request;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Messenger;

import com.google.android.gms.ads.internal.client.AdRequestParcel;
import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.formats.NativeAdOptionsParcel;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

import java.util.List;

/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which no registry reachable here
 * serves. Only the members that the project calls; the field names are the ones the project reads.
 */
public final class AdRequestInfoParcel {
    public final int ˊ;
    public final Bundle ˋ;
    public final AdRequestParcel ˎ;
    public final AdSizeParcel ˏ;
    public final String ᐝ;
    public final ApplicationInfo ʻ;
    public final PackageInfo ʼ;
    public final String ʽ;
    public final String ͺ;
    public final String ι;
    public final VersionInfoParcel ʾ;
    public final Bundle ʿ;
    public final int ˈ;
    public final List<String> ˉ;
    public final Bundle ˌ;
    public final boolean ˍ;
    public final Messenger ˑ;
    public final int ـ;
    public final int ᐧ;
    public final float ᐨ;
    public final String ﹳ;
    public final long ﾞ;
    public final String ʹ;
    public final List<String> ՙ;
    public final String י;
    public final NativeAdOptionsParcel ٴ;
    public final List<String> ᴵ;
    public final long ᵎ;
    public final CapabilityParcel ᵔ;
    public final String ᵢ;

    public AdRequestInfoParcel(int versionCode, Bundle adRequestBundle, AdRequestParcel adRequest, AdSizeParcel adSize, String adUnitId, ApplicationInfo applicationInfo, PackageInfo packageInfo, String querySpamSignals, String sessionId, String versionString, VersionInfoParcel versionInfo, Bundle stats, int appVersion, List<String> nativeTemplates, Bundle contentInfo, boolean useHttps, Messenger messenger, int screenWidth, int screenHeight, float screenDensity, String requestId, long requestTime, String uniqueId, List<String> experimentIds, String slotId, NativeAdOptionsParcel nativeAdOptions, List<String> nativeCustomTemplates, long correlationId, CapabilityParcel capability, String anchorStatus) {
        this.ˊ = versionCode;
        this.ˋ = adRequestBundle;
        this.ˎ = adRequest;
        this.ˏ = adSize;
        this.ᐝ = adUnitId;
        this.ʻ = applicationInfo;
        this.ʼ = packageInfo;
        this.ʽ = querySpamSignals;
        this.ͺ = sessionId;
        this.ι = versionString;
        this.ʾ = versionInfo;
        this.ʿ = stats;
        this.ˈ = appVersion;
        this.ˉ = nativeTemplates;
        this.ˌ = contentInfo;
        this.ˍ = useHttps;
        this.ˑ = messenger;
        this.ـ = screenWidth;
        this.ᐧ = screenHeight;
        this.ᐨ = screenDensity;
        this.ﹳ = requestId;
        this.ﾞ = requestTime;
        this.ʹ = uniqueId;
        this.ՙ = experimentIds;
        this.י = slotId;
        this.ٴ = nativeAdOptions;
        this.ᴵ = nativeCustomTemplates;
        this.ᵎ = correlationId;
        this.ᵔ = capability;
        this.ᵢ = anchorStatus;
    }
}
