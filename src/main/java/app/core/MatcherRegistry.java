package app.core;

import java.util.HashMap;

/**
 * Maps the "matches" type of a JSON matcher to the matcher class that reads it. Lookups are
 * case-sensitive; an unlisted type gives null.
 */
final class MatcherRegistry extends HashMap<String, Class<? extends JsonMatcher>> {
    MatcherRegistry() {
        put("UNKNOWN", DefaultMatcher.class);
        put("proxy", ProxyBase.class);
        put("legacy", LegacyBase.class);
        put("helper", HelperBase.class);
        put("helper_alt", HelperBaseAlt.class);
        put("placeholder", PlaceholderAlias.class);
    }
}
