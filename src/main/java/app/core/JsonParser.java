package app.core;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the message payload parsers: reads the members every message has (its id, and how
 * often it is shown) before a subclass reads its own payload.
 */
abstract class JsonParser {
    private static final ShowRuleMap showRules = new ShowRuleMap();

    protected String id;
    protected ShowRule showRule = ShowRule.MESSAGE_SHOW_RULE_UNKNOWN;
    /** Groups of asset URLs that the message needs. */
    protected ArrayList<ArrayList<String>> assets = new ArrayList<>();

    /**
     * Needs a non-empty "id"; an unknown or missing "show" rule leaves it unknown.
     */
    protected boolean parsePayload(JSONObject json) {
        try {
            id = json.getString("id");
            if (id.length() <= 0) {
                Logger.logError();
                return false;
            }
        } catch (JSONException e) {
            Logger.logError();
            return false;
        }
        ShowRule rule = showRules.get(json.optString("show", "unknown"));
        if (rule == null) {
            Logger.logWarning();
        } else {
            showRule = rule;
        }
        return true;
    }
}
