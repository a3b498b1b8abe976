package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings of the built-in browser, kept in the default shared preferences. They are loaded once
 * on a background thread (ReaderSettingsInitializer); readers of the values that it computes wait
 * for it.
 */
public final class AppSettings implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static AppSettings instance;
    private static boolean loaded;
    /** The home page; {CID} in it stands for the device id. */
    static String homeUrl;

    final Context context;
    final SharedPreferences preferences;
    float fontScale = 1f;
    PermissionsHelper permissionsHelper;
    String userAgent;

    /** Text sizes of the old text_size setting, from the smallest. */
    enum TextSize {
        SMALLEST,
        SMALLER,
        NORMAL,
        LARGER,
        LARGEST
    }

    private AppSettings(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        Thread loader = new Thread(new ReaderSettingsInitializer(this), "Browser settings");
        loader.start();
    }

    static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    static void onSettingsLoaded() {
        loaded = true;
    }

    /** Waits until the background load has finished. */
    private static void awaitLoaded() {
        synchronized (AppSettings.class) {
            while (!loaded) {
                try {
                    AppSettings.class.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** The directory of the web views' application cache. */
    static String getSettingsContext(AppSettings settings) {
        return settings.context.getDir("appcache", Context.MODE_PRIVATE).getPath();
    }

    static TextSize getTextSize(AppSettings settings) {
        String value = settings.preferences.getString("text_size", TextSize.NORMAL.name());
        try {
            return TextSize.valueOf(value);
        } catch (IllegalArgumentException e) {
            return TextSize.NORMAL;
        }
    }

    /**
     * A device with a large heap keeps more pages in memory: the back/forward cache of every web
     * view may then hold more entries.
     */
    static void updateLargeHeapSettings(AppSettings settings) {
        settings.preferences.edit().putBoolean("large_heap", true).apply();
    }

    final PermissionsHelper getPermissionsHelper() {
        awaitLoaded();
        return permissionsHelper;
    }

    final String getHomePage() {
        awaitLoaded();
        return preferences.getString("homepage", homeUrl);
    }

    /** Changed settings reach every open web view. */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        WebViewManager.getInstance().needsReset = true;
    }
}
