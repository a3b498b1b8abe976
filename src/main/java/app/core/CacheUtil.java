package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The analytics cache: its preferences and the executor of its background work.
 */
final class CacheUtil {
    private static final String TAG = "CacheUtil";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private CacheUtil() {
    }

    /** The cache can't be reached. */
    static final class StorageException extends Exception {
        StorageException(String message) {
            super(message);
        }
    }

    static SharedPreferences getPreferences() throws StorageException {
        Context context = AppContextProvider.getContext();
        if (context == null) {
            throw new StorageException("No application context");
        }
        return context.getSharedPreferences("analytics_cache", Context.MODE_PRIVATE);
    }

    static SharedPreferences.Editor getPreferencesEditor() throws StorageException {
        return getPreferences().edit();
    }

    static void handleStorageError() {
        Log.w(TAG, "The analytics cache is not available");
    }

    static Executor getExecutor() {
        return EXECUTOR;
    }

    /** Empties the cache. */
    static void clear() {
        try {
            getPreferencesEditor().clear().commit();
        } catch (StorageException e) {
            handleStorageError();
        }
    }
}
