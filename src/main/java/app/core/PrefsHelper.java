package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preference file read and written value by value.
 */
public final class PrefsHelper {
    private final SharedPreferences preferences;

    public PrefsHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The stored value, or def when none is stored. */
    public Boolean getValue(String key, Boolean def) {
        if (!preferences.contains(key)) {
            return def;
        }
        return Boolean.valueOf(preferences.getBoolean(key, def != null && def.booleanValue()));
    }

    /** Stores the value; null removes it. */
    public void setValue(String key, Boolean value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putBoolean(key, value.booleanValue()).apply();
        }
    }
}
