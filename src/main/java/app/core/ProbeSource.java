package app.core;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the cloud services live: the address, headers and query parameters of each
 * category/service pair, as the token service grants them.
 */
public abstract class ProbeSource {
    protected final UltralightSettings settings;

    protected ProbeSource(UltralightSettings settings) {
        this.settings = settings;
    }

    public abstract String getServiceUrl(String category, String service) throws NetworkException, UnauthorizedException;

    public abstract HashMap getHeaders(String category, String service);

    public abstract HashMap getParams(String category, String service);

    /** Stops a token request in progress. */
    public abstract void cancel();

    /** Forgets the granted tokens, so the next lookup asks again. */
    public abstract void resetTokens();

    /** The service address; throws when no grant can be had. */
    public final String buildUrl(String category, String service) throws NetworkException, UnauthorizedException {
        return getServiceUrl(category, service);
    }

    /** The scheme and host of the service address, or null when no grant can be had. */
    public final String resolveUrl(String category, String service) {
        try {
            Uri uri = Uri.parse(getServiceUrl(category, service));
            if (uri.getScheme() == null || uri.getAuthority() == null) {
                return null;
            }
            return uri.getScheme() + "://" + uri.getAuthority();
        } catch (NetworkException e) {
            return null;
        } catch (UnauthorizedException e) {
            return null;
        }
    }

    /**
     * Starts the query of a service address, so that callers can add "&name=value" pairs; a test
     * call (the ULSETT_a4 setting) says so to the service.
     */
    public final void appendQuery(StringBuilder url, boolean testCall) {
        url.append(url.indexOf("?") < 0 ? '?' : '&');
        url.append("test_call=").append(testCall ? 1 : 0);
    }

    public final Map<String, String> extraParams(String category, String service) {
        return getParams(category, service);
    }

    /** The service refused the token: drop the tokens so that the next request fetches new ones. */
    public final void onUnauthorized() {
        resetTokens();
    }
}
