/*
 * Creates BrowserWebView instances set up for the browser: scrollbar and trackball options, zoom,
 * and then a fixed series of WebSettings calls made while holding the lock on WebViewManager's
 * settingsRefs. Each new settings object is recorded in settingsRefs through a weak reference, so
 * the manager can reach the settings of live views without keeping them alive. Cookies are
 * attached last, using the CookieManager's current policy.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.telteno.ms.web.CookieManager;
import com.telteno.ms.web.WebSettings;

import java.lang.ref.WeakReference;

public final class WebViewFactory
{

    public WebViewFactory(Context context)
    {
        this.context = context;
    }

    public final BrowserWebView createWebView(boolean flag)
    {
        BrowserWebView browserwebview = new BrowserWebView(context, flag);
        browserwebview.enableScrollbarFading();
        browserwebview.setScrollBarOutsideOverlay();
        browserwebview.disableTrackballArrowKeys();
        browserwebview.getSettings().setSupportZoom(true);
        boolean flag1;
        PackageManager packagemanager;
        packagemanager = context.getPackageManager();
        // Zoom controls are displayed only when neither multitouch feature is present: a
        // multitouch device gives flag1 true and so false for the controls.
        if(packagemanager.hasSystemFeature("android.hardware.touchscreen.multitouch") || packagemanager.hasSystemFeature("android.hardware.faketouch.multitouch.distinct"))
            flag1 = true;
        else
            flag1 = false;
        browserwebview.getSettings().setDisplayZoomControls(flag1 ^ true);
        WebViewManager webviewmanager = WebViewManager.getInstance();
        WebSettings websettings = browserwebview.getSettings();
        // Any pending reset runs before the lock is taken, so the values read below come from the
        // refreshed state.
        if(webviewmanager.needsReset)
            webviewmanager.resetState();
        synchronized(webviewmanager.settingsRefs)
        {
            websettings.setDefaultFontSize();
            websettings.setDefaultFixedFontSize();
            websettings.clearFormData();
            websettings.clearHistory();
            websettings.enableCaching();
            websettings.clearSslPreferences();
            websettings.clearDisplayCache();
            websettings.enableDomStorage();
            websettings.setUserAgentString(webviewmanager.getAppSettings().userAgent);
            String s;
            // The app-cache directory is looked up once and stored on the manager; later views
            // reuse the stored path.
            if(webviewmanager.appCachePath != null)
                s = webviewmanager.appCachePath;
            else
                s = webviewmanager.context.getDir("appcache", 0).getPath();
            webviewmanager.appCachePath = s;
            websettings.setAppCachePath(webviewmanager.appCachePath);
            websettings.setDatabasePath(webviewmanager.context.getDir("databases", 0).getPath());
            websettings.setGeolocationDatabasePath(webviewmanager.context.getDir("geolocation", 0).getPath());
            websettings.disallowUniversalFileAccess();
            websettings.disallowFileAccess();
            // configure runs after the fixed defaults, and the weak reference is added under the
            // same lock, so code that iterates settingsRefs under that lock only meets fully
            // configured entries.
            webviewmanager.configure(websettings);
            WeakReference weakreference = new WeakReference(websettings);
            webviewmanager.settingsRefs.add(weakreference);
        }
        CookieManager cookiemanager = CookieManager.getInstance();
        cookiemanager.attachTo(browserwebview, cookiemanager.getPolicy());
        return browserwebview;
    }

    private Context context;
}
