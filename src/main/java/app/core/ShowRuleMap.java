/*
 * Maps four rule names to their ShowRule constants; any other name returns null from get, as with
 * any HashMap.
 */
package app.core;

import java.util.HashMap;

final class ShowRuleMap extends HashMap<String, ShowRule> {
    ShowRuleMap() {
        put("unknown", ShowRule.MESSAGE_SHOW_RULE_UNKNOWN);
        put("always", ShowRule.MESSAGE_SHOW_RULE_ALWAYS);
        put("once", ShowRule.MESSAGE_SHOW_RULE_ONCE);
        put("untilClick", ShowRule.MESSAGE_SHOW_RULE_UNTIL_CLICK);
    }
}
