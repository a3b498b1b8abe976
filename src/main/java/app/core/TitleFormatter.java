package app.core;

import java.util.regex.Pattern;

/**
 * Formats addresses for display and tells addresses the browser opens itself from those that
 * another app should handle.
 */
final class TitleFormatter {
    /** Addresses the browser opens: web, file, content, about, data and javascript ones. */
    static final Pattern ACCEPTED_URI_PATTERN = Pattern.compile(
            "(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript|content):)(.*)");

    private TitleFormatter() {
    }

    /**
     * Drops the http:// scheme and a lone trailing slash, so "http://example.test/" shows as
     * "example.test"; other schemes stay visible.
     */
    static String format(String url) {
        if (url == null) {
            return null;
        }
        String text = url;
        if (text.startsWith("http://")) {
            text = text.substring(7);
            if (text.endsWith("/") && text.indexOf('/') == text.length() - 1) {
                text = text.substring(0, text.length() - 1);
            }
        }
        return text;
    }
}
