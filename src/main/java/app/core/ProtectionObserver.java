package app.core;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The pages the browser has visited, which the web view uses to colour visited links; kept per
 * browser session.
 */
final class ProtectionObserver {
    private final BrowserSession session;

    ProtectionObserver(BrowserSession session) {
        this.session = session;
    }

    /** The addresses of the visited pages in the browser's store. */
    static String[] queryValues(ContentResolver resolver) {
        ArrayList<String> urls = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ProviderContract.ImagesContract.CONTENT_URI, new String[]{"i3"}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                urls.add(cursor.getString(0));
            }
        } catch (IllegalArgumentException e) {
            // No store yet: nothing visited.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return urls.toArray(new String[urls.size()]);
    }
}
