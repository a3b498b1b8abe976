package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.web.WebSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Applies the browser settings to every web view it creates and keeps a weak list of their
 * settings, so that a changed preference reaches all of them.
 */
public final class WebViewManager {
    private static WebViewManager instance;
    /** The page a new tab opens when no home page is set. */
    private static final String DEFAULT_HOMEPAGE = "about:blank";

    final Context context;
    final SharedPreferences prefs;
    /** Sites shown in desktop mode, by site key. */
    final Map<String, Boolean> desktopSites = new HashMap<String, Boolean>();
    final List<WeakReference<WebSettings>> settingsRefs = new ArrayList<WeakReference<WebSettings>>();
    boolean needsReset;
    String appCachePath;

    private WebViewManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = getAppSettings().preferences;
    }

    static synchronized WebViewManager getInstance() {
        if (instance == null) {
            instance = new WebViewManager(MobileSecurityApplication.getInstance());
        }
        return instance;
    }

    static String getDefaultHomepage() {
        return AppSettings.homeUrl != null ? AppSettings.homeUrl : DEFAULT_HOMEPAGE;
    }

    final AppSettings getAppSettings() {
        return AppSettings.getInstance(context);
    }

    /**
     * Applies the current preferences again to the settings of every live web view.
     */
    final void resetState() {
        needsReset = false;
        synchronized (settingsRefs) {
            for (Iterator<WeakReference<WebSettings>> it = settingsRefs.iterator(); it.hasNext(); ) {
                WebSettings settings = it.next().get();
                if (settings == null) {
                    it.remove();
                } else {
                    configure(settings);
                }
            }
        }
    }

    /**
     * Applies the preferences to one web view's settings.
     */
    final void configure(WebSettings settings) {
        settings.setJavaScriptEnabled(prefs.getBoolean("enable_javascript", true));
        settings.setLoadsImagesAutomatically(prefs.getBoolean("load_images", true));
        settings.setJavaScriptCanOpenWindowsAutomatically(!prefs.getBoolean("block_popup_windows", true));
        settings.setGeolocationEnabled(prefs.getBoolean("enable_geolocation", true));
        settings.setUseWideViewPort(prefs.getBoolean("wide_viewport", true));
        settings.setLoadWithOverviewMode(prefs.getBoolean("load_page", true));
        settings.setSupportMultiWindow(true);
        settings.setTextZoom(100 + prefs.getInt("text_zoom", 10) * 5 - 50);
        settings.setMinimumFontSize(prefs.getInt("min_font_size", 0));
        settings.setDefaultTextEncodingName(prefs.getString("default_text_encoding", "UTF-8"));
    }
}
