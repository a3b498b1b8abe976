package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's local key-value store.
 */
public final class LocalStore {
    public final SharedPreferences preferences;

    public LocalStore(Context context) {
        this.preferences = context.getSharedPreferences("local_store", Context.MODE_PRIVATE);
    }
}
