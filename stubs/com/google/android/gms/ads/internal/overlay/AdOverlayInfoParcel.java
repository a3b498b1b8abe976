package com.google.android.gms.ads.internal.overlay;

import android.os.IBinder;

import com.google.android.gms.ads.internal.InterstitialAdParameterParcel;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which no registry reachable here
 * serves. Only the members that the project calls; the field names are the ones the project reads.
 */
public final class AdOverlayInfoParcel {
    public final int ˊ;
    public final AdLauncherIntentInfoParcel ˋ;
    public final Object ˎ;
    public final Object ˏ;
    public final Object ᐝ;
    public final Object ʻ;
    public final String ʼ;
    public final boolean ʽ;
    public final String ͺ;
    public final Object ι;
    public final int ʾ;
    public final int ʿ;
    public final String ˈ;
    public final VersionInfoParcel ˉ;
    public final Object ˌ;
    public final String ˍ;
    public final InterstitialAdParameterParcel ˑ;

    public AdOverlayInfoParcel(int versionCode, AdLauncherIntentInfoParcel launcherIntent, IBinder adClickListener, IBinder overlayListener, IBinder adWebView, IBinder appEventGmsgListener, String baseUrl, boolean customClose, String html, IBinder leaveApplicationListener, int orientation, int overlayType, String url, VersionInfoParcel versionInfo, IBinder adMetadataGmsgListener, String debugSignals, InterstitialAdParameterParcel interstitialParameters) {
        this.ˊ = versionCode;
        this.ˋ = launcherIntent;
        this.ˎ = adClickListener;
        this.ˏ = overlayListener;
        this.ᐝ = adWebView;
        this.ʻ = appEventGmsgListener;
        this.ʼ = baseUrl;
        this.ʽ = customClose;
        this.ͺ = html;
        this.ι = leaveApplicationListener;
        this.ʾ = orientation;
        this.ʿ = overlayType;
        this.ˈ = url;
        this.ˉ = versionInfo;
        this.ˌ = adMetadataGmsgListener;
        this.ˍ = debugSignals;
        this.ˑ = interstitialParameters;
    }
}
