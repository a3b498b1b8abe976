package app.core;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds the URLs and form requests of the push SDK.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /** Joins the base URL and one path segment with exactly one slash. */
    public static String appendPath(String base, String segment) {
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        if (segment.startsWith("/")) {
            segment = segment.substring(1);
        }
        return base + "/" + segment;
    }

    /** A POST to the URL with the parameters as a UTF-8 form body. */
    public static HttpPost buildPost(String url, Map<String, String> params) {
        HttpPost post = new HttpPost(url);
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        try {
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return post;
    }
}
