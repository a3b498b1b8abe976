package app.core;

import android.net.Uri;

/**
 * Addresses of the browser's own content provider (BrowserImagesProvider).
 */
final class ProviderContract {
    static final String AUTHORITY = "com.telteno.ms.telteno_pc.browser";

    private ProviderContract() {
    }

    /** Site icons by page address: i3 the address, ic2 the favicon, ic3 the touch icon (PNG). */
    static final class ImagesContract {
        static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/images");
    }
}
