/*
 * Builds a matcher from a JSON object: the "matches" string picks a class from one shared static
 * MatcherRegistry, with DefaultMatcher used when nothing is registered under it, and that class is
 * created through its no-argument constructor. The new instance then gets the lowercased "key" and
 * the elements of the "values" array. Problems with members only log warnings, so a matcher may
 * come back with a null key or an empty values list; null is returned only when instantiation
 * fails.
 */
package app.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// ancestor for matchers built from a JSON object; the concrete
// matcher type is looked up by the "matches" member
//
abstract class JsonMatcher {
    private String key;
    private ArrayList<Object> values;
    private static final MatcherRegistry typeRegistry;

    static {
        typeRegistry = new MatcherRegistry();
    }

    protected static JsonMatcher fromJson(JSONObject payload) {
        String matches;
        try {
            // A missing "matches" member falls back to the name "UNKNOWN", which is then looked up
            // like any other name.
            matches = payload.getString("matches");
            if (matches != null) {
                if (matches.length() <= 0) {
                    Logger.logWarning();
                }
            }
        } catch (JSONException jsonException) {
            matches = "UNKNOWN";
            Logger.logWarning();
        }

        Class matcherType = (Class) typeRegistry.get(matches);
        if (matcherType == null) {
            matcherType = DefaultMatcher.class;
            Logger.logWarning();
        }

        JsonMatcher matcher = null;
        try {
            // newInstance needs an accessible no-argument constructor; a failure is logged,
            // matcher stays null and that null is returned.
            matcher = (JsonMatcher) matcherType.newInstance();
        }
        catch (InstantiationException instantiationException) {
            instantiationException.getMessage();
            Logger.logException();
        }
        catch (IllegalAccessException illegalAccessException) {
            illegalAccessException.getMessage();
            Logger.logException();
        }

        if (matcher != null) {
            try {
                // The key is stored lowercased; when the member is missing, the key stays null and
                // only a warning is logged.
                matcher.key = payload.getString("key").toLowerCase();
                if (matcher.key != null) {
                    if (matcher.key.length() <= 0) {
                        Logger.logWarning();
                    }
                }
            }
            catch (JSONException | NullPointerException jsonException) {
                Logger.logWarning();
            }

            try {
                // The list is created before the ProxyBase check, so every returned matcher,
                // proxies included, has a non-null, possibly empty values list.
                matcher.values = new ArrayList<>();

                // ProxyBase matchers do not read any values
                if (matcher instanceof ProxyBase) {
                    return matcher;
                }

                JSONArray children = payload.getJSONArray("values");
                // Elements are copied in order as raw JSON values (strings, numbers, nested
                // objects or arrays) without any type check.
                for (int n = 0, numberOfChildren = children.length() ; n < numberOfChildren ; ++n) {
                    matcher.values.add(children.get(n));
                }

                if (matcher.values.size() == 0) {
                    Logger.logWarning();
                }
            }
            catch (JSONException jsonException) {
                Logger.logWarning();
            }
        }

        return matcher;
    }
}
