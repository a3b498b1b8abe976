package app.core;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * The device's Android id, which the home page address carries as the client id.
 */
final class DeviceIdProvider {
    private DeviceIdProvider() {
    }

    static String getAndroidId(ContentResolver resolver) {
        String id = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
