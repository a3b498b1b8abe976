package app.core;

import android.webkit.URLUtil;

/**
 * Turns what the user typed as an address into a URL.
 */
final class UrlPatterns {
    private UrlPatterns() {
    }

    /**
     * An address without a scheme gets http://; an empty text stays empty.
     */
    static String normalizeUrl(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        if (TitleFormatter.ACCEPTED_URI_PATTERN.matcher(text).matches() && text.contains(":")) {
            return text;
        }
        return URLUtil.guessUrl(text);
    }
}
