package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.telteno.ms.cryptography.DataEncryptor;
import com.telteno.ms.engine.MobileSecurityApplication;

/**
 * Holds the application-wide objects the product is built from: the encryptor of stored values,
 * the controller that starts the licence monitoring once protection runs, and the Wi-Fi settings.
 */
public final class ProductManager {

    private static ProductManager instance;

    private DataEncryptor encryptor;
    private final Controller controller = new Controller();
    private AppContext appState;
    private WifiSettings wifiSettings;

    private ProductManager() {
    }

    public static synchronized ProductManager getInstance() {
        if (instance == null) {
            instance = new ProductManager();
        }
        return instance;
    }

    /** The encryptor is made on first use, from the application, and then kept. */
    public synchronized DataEncryptor getEncryptor() {
        if (encryptor == null) {
            encryptor = new DataEncryptor(MobileSecurityApplication.getInstance());
        }
        return encryptor;
    }

    public Controller getController() {
        return controller;
    }

    public synchronized AppContext getAppState() {
        if (appState == null) {
            appState = new AppContext(MobileSecurityApplication.getInstance());
        }
        return appState;
    }

    public synchronized WifiSettings getWifiSettings() {
        if (wifiSettings == null) {
            wifiSettings = new WifiSettings(MobileSecurityApplication.getInstance());
        }
        return wifiSettings;
    }

    /** The context the product runs in. */
    public static final class AppContext {
        public final Context context;

        AppContext(Context context) {
            this.context = context;
        }
    }

    /**
     * Started at the end of the protection start-up: asks UpdateStatusMonitor to poll the licence
     * state (message 101), so its listeners learn the current state.
     */
    public static final class Controller {
        private boolean started;

        public synchronized void start() {
            started = true;
            UpdateStatusMonitor.getInstance().handler.sendEmptyMessage(101);
        }

        public synchronized boolean isStarted() {
            return started;
        }
    }

    /** The number of configured Wi-Fi networks last seen, kept in the app's preferences. */
    public static final class WifiSettings {
        private static final String KEY_KNOWN_NETWORK_COUNT = "known_network_count";
        private final SharedPreferences preferences;

        WifiSettings(Context context) {
            this.preferences = context.getSharedPreferences("wifi_settings", Context.MODE_PRIVATE);
        }

        public int getKnownNetworkCount() {
            return preferences.getInt(KEY_KNOWN_NETWORK_COUNT, 0);
        }

        public void setKnownNetworkCount(int count) {
            preferences.edit().putInt(KEY_KNOWN_NETWORK_COUNT, count).apply();
        }
    }
}
