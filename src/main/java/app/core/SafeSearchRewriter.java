/*
 * Rewrites Google, Bing, Yahoo and Yandex search URLs so they carry a forced safe-search query
 * parameter, and for Bing and Yandex also sets a safe-search cookie on the host. Each rule pairs a
 * URL pattern with a parameter pattern and the value that replaces it. rewriteUrl and isSearchUrl
 * walk the same rule set, and cookieValues is keyed by the same Pattern object as the rule.
 */
package app.core;

import android.util.Pair;

import com.telteno.ms.web.CookieManager;
import com.telteno.ms.web.WebView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Pattern;

public final class SafeSearchRewriter {
    // insert-safe query parameters to queries for the following search engines
    private static HashSet rules = new HashSet();

    // cookie values that must be set in order to enable the safe search setting
    // the key must be the same Pattern instance as the one used in the rules
    private static Hashtable cookieValues = new Hashtable();

    static {
        // --- rules ---

        rules.add(new Pair(
            Pattern.compile("https?:\\/\\/[\\w.:@]*\\.google\\.[a-z\\.]{2,6}.*",
                            Pattern.CASE_INSENSITIVE),
            new Pair(Pattern.compile("&?safe=\\w+", Pattern.CASE_INSENSITIVE),
                       "safe=on")));

        // Bing only matches search, image and video paths that are followed by a query string,
        // while the Google rule matches any URL on a Google host.
        Pattern bingPattern = Pattern.compile("https?:\\/\\/[\\w.:@]*\\.bing\\.[a-z\\.]{2,6}(?::\\d+)?\\/(?:search|images|videos|images\\/search|videos\\/search|images\\/async)(?:;\\S*)?\\?\\S*",
                                                Pattern.CASE_INSENSITIVE);
        rules.add(new Pair(
            bingPattern,
            new Pair(Pattern.compile("&?adlt=\\w+", Pattern.CASE_INSENSITIVE), "adlt=strict")));
        cookieValues.put(bingPattern, "SRCHHPGUSR=ADLT=STRICT");

        rules.add(new Pair(Pattern.compile("https?:\\/\\/[\\w.:@]*\\.yahoo\\.[a-z\\.]{2,6}\\/(?:tablet\\/s|search|search\\/\\S*|bin\\/search|s|tablet|mobile\\/s)(?:;\\S*)?\\?\\S*",
                           Pattern.CASE_INSENSITIVE),
                           new Pair(Pattern.compile("&?vm=\\w+", Pattern.CASE_INSENSITIVE),
                                    "vm=r")));


        Pattern yandexPattern = Pattern.compile("https?:\\/\\/[\\w.:@]*yandex\\.[a-z\\.]{2,6}.*", Pattern.CASE_INSENSITIVE);
        rules.add(new Pair(yandexPattern,
                               new Pair(Pattern.compile("&?fyandex=\\w+"), "fyandex=1")));
        cookieValues.put(yandexPattern, "fyandex=1");

    }

    public static synchronized void reset() {
    	
    }

    /**
     * Returns the URL unchanged if it does not parse, has no host, or matches no rule. Otherwise
     * the first matching rule in the set's iteration order sets its cookie if it has one, strips
     * every copy of its parameter and appends the forced value.
     */
    public static String rewriteUrl(String url) {
    	try {
	    	URI resource = new URI(url);
	    	String host = resource.getHost();
	    	if (host == null) {
	    		return url;
	    	}

	    	Pair matchingRule;
	    	Iterator iter = rules.iterator();
	    	while (iter.hasNext()) {
	    		matchingRule = (Pair) iter.next();
	    		Pattern urlInsensitivePattern = (Pattern) matchingRule.first;
	    		if (urlInsensitivePattern.matcher(url).matches()) {
                    String cookieValue = (String) cookieValues.get(matchingRule.first);
                    if (cookieValue != null) {
                        CookieManager.getInstance().setAcceptCookie(true);
                        CookieManager.setCookie(host, cookieValue);

                        // add cookies for the host without "www." too
                        if (host.startsWith("www"))
                            CookieManager.setCookie(host.substring(4), cookieValue);
                    }

	    			// remove old conflicting parameters and find out if we need an & before adding our additions
	    			url = ((Pattern) ((Pair) matchingRule.second).first).matcher(url).replaceAll(""); // regex replaces every occurrence of the parameter
	    			// The separator is "?" when no query is left, nothing when the URL ends in
	    			// "?", and "&" otherwise. Example: a Bing search ending in "?q=x&adlt=off"
	    			// loses "&adlt=off" and ends as "?q=x&adlt=strict".
	    			int separatorIndex = url.lastIndexOf("?");
	    			return String.format("%s%s%s", url, (separatorIndex == -1 ? "?" : (separatorIndex == (url.length() - 1) ? "" : "&")), ((Pair) matchingRule.second).second);
	    		}
	    	}
			return url;
    	}
	    catch (URISyntaxException e) {
	    	return url;
	    }
	}

    /**
     * Uses the same host check and rule patterns as rewriteUrl, but only reports whether any rule
     * matches.
     */
    public static boolean isSearchUrl(String url) {
        try {
            URI resource = new URI(url);
            String host = resource.getHost();
            if (host == null) {
                return false;
            }

            Pair matchingRule;
            Iterator iter = rules.iterator();
            while (iter.hasNext()) {
                matchingRule = (Pair) iter.next();
                Pattern urlInsensitivePattern = (Pattern) matchingRule.first;
                if (urlInsensitivePattern.matcher(url).matches()) {
                    return true;
                }
            }
            return false;
        }
        catch (URISyntaxException e) {
            return false;
        }
    }

    public static boolean handleWebView(WebView view) {
        view.getUrl();
        return false;
    }
}
