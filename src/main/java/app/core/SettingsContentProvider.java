/*
 * Table provider for the "settings" table at SettingsProvider.SETTINGS_URI, limited to
 * SettingsProvider.knownKeys. It refuses deletes and inserts by returning 0 and null.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public final class SettingsContentProvider extends SecureTableProvider {
    SettingsContentProvider(Context context, AntiSpamDatabaseHelper dbhelper) {
        super(context, dbhelper, "settings", SettingsProvider.SETTINGS_URI, 0, SettingsProvider.knownKeys);
    }

    @Override
    public final int delete2(Uri uri, String str, String[] strArr) {
        return 0;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    protected final int getSegmentCount(Uri uri) {
        int size = uri.getPathSegments().size();
        if (size != 1) {
            throw new IllegalArgumentException("invalid uri for settings");
        }
        return size;
    }
}
