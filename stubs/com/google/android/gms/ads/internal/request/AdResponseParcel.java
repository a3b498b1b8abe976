package com.google.android.gms.ads.internal.request;

import java.util.List;

/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which no registry reachable here
 * serves. Only the members that the project calls; the field names are the ones the project reads.
 */
public final class AdResponseParcel {
    public final int ˊ;
    public final String ˋ;
    public final String ˎ;
    public final List<String> ˏ;
    public final int ᐝ;
    public final List<String> ʻ;
    public final long ʼ;
    public final boolean ʽ;
    public final long ͺ;
    public final List<String> ι;
    public final long ʾ;
    public final int ʿ;
    public final String ˈ;
    public final long ˉ;
    public final String ˌ;
    public final boolean ˍ;
    public final String ˑ;
    public final String ـ;
    public final boolean ᐧ;
    public final boolean ᐨ;
    public final boolean ﹳ;
    public final boolean ﾞ;
    public final boolean ʹ;
    public final int ՙ;
    public final LargeParcelTeleporter י;
    public final String ٴ;
    public final String ᴵ;
    public final boolean ᵎ;

    public AdResponseParcel(int versionCode, String adUrl, String body, List<String> clickUrls, int errorCode, List<String> impressionUrls, long interstitialTimeout, boolean mediation, long mediationConfigCacheTime, List<String> manualImpressionUrls, long refreshInterval, int orientation, String adSizeString, long fetchTime, String activeViewJson, boolean customRenderAllowed, String debugSignals, String passbackUrl, boolean isMraid, boolean isNative, boolean useHttps, boolean contentUrlOptedOut, boolean prefetch, int sessionState, LargeParcelTeleporter teleporter, String gwsQueryId, String safeBrowsing, boolean renderTest) {
        this.ˊ = versionCode;
        this.ˋ = adUrl;
        this.ˎ = body;
        this.ˏ = clickUrls;
        this.ᐝ = errorCode;
        this.ʻ = impressionUrls;
        this.ʼ = interstitialTimeout;
        this.ʽ = mediation;
        this.ͺ = mediationConfigCacheTime;
        this.ι = manualImpressionUrls;
        this.ʾ = refreshInterval;
        this.ʿ = orientation;
        this.ˈ = adSizeString;
        this.ˉ = fetchTime;
        this.ˌ = activeViewJson;
        this.ˍ = customRenderAllowed;
        this.ˑ = debugSignals;
        this.ـ = passbackUrl;
        this.ᐧ = isMraid;
        this.ᐨ = isNative;
        this.ﹳ = useHttps;
        this.ﾞ = contentUrlOptedOut;
        this.ʹ = prefetch;
        this.ՙ = sessionState;
        this.י = teleporter;
        this.ٴ = gwsQueryId;
        this.ᴵ = safeBrowsing;
        this.ᵎ = renderTest;
    }
}
