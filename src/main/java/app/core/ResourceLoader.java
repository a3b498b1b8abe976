package app.core;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.IOException;

/**
 * Resources the browser serves itself instead of the web view: its own asset pages
 * (file:///android_asset/...).
 */
final class ResourceLoader {
    private ResourceLoader() {
    }

    /** Whether the address is one of the browser's own pages, kept from the web view's loader. */
    static boolean isBlocked(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("file") && uri.getPath() != null
                && uri.getPath().startsWith("/android_asset/");
    }

    /**
     * Serves asset pages; returns null for everything else, which the web view then loads.
     */
    static WebResourceResponse loadResource(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("file") && uri.getPath() != null
                && uri.getPath().startsWith("/android_asset/")) {
            try {
                String name = uri.getPath().substring("/android_asset/".length());
                String mime = name.endsWith(".html") ? "text/html" : "application/octet-stream";
                return new WebResourceResponse(mime, "UTF-8", context.getAssets().open(name));
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
