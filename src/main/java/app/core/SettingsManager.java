package app.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The analytics settings as the cache holds them; refresh reads them again.
 */
final class SettingsManager {
    private static SettingsManager instance;
    private Map<String, ?> values = Collections.emptyMap();

    private SettingsManager() {
    }

    static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    synchronized void refresh() {
        try {
            values = new HashMap<String, Object>(CacheUtil.getPreferences().getAll());
        } catch (CacheUtil.StorageException e) {
            CacheUtil.handleStorageError();
            values = Collections.emptyMap();
        }
    }

    synchronized Object get(String key) {
        return values.get(key);
    }
}
