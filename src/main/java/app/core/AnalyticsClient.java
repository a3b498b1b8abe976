package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.telteno.ms.cryptography.DataEncryptor;

/**
 * Keeps the analytics parameters (such as the install referrer) in a private preferences file,
 * each value encrypted with the given encryptor.
 */
public final class AnalyticsClient {
    private final DataEncryptor encryptor;
    private final SharedPreferences prefs;

    public AnalyticsClient(DataEncryptor encryptor, Context context, String prefsName) {
        this.encryptor = encryptor;
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Stores a parameter; a null value removes it.
     */
    public synchronized void setParameter(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, encryptor.encrypt(value));
        }
        editor.apply();
    }

    public synchronized String getString(String key, String defaultValue) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        String value = encryptor.decrypt(stored);
        return value != null ? value : defaultValue;
    }
}
