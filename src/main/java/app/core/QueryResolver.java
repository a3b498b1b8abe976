/*
 * Turns one lookup response into a verdict for the requesting callback and returns a cache entry
 * for LorspClient to store. The response's u1.c object maps category IDs to integer scores, and
 * the rules in token combine those scores into an action. Errors are reported through
 * reportResponse with flag 0x10, and fresh verdicts carry flag 1.
 */
package app.core;

import android.os.RemoteException;
import android.text.TextUtils;

import com.telteno.spapi.OrspNrsCategory;
import com.telteno.spapi.OrspNrsTuple;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QueryResolver {
    final String query;
    final OrspNrsCallback callback;

    public final NrsCacheEntry resolveQuery(String domain, String urlHash, String response, String token) {
        NrsCacheEntry result = null;

        // An empty body is reported as an error with no strings, and null is returned, so nothing
        // is cached.
        if (TextUtils.isEmpty(response)) {
            reportResponse(null);
        } else {

            try {

                JSONObject jsonResponse = new JSONObject(response);

                JSONObject jsonData = jsonResponse.getJSONObject("u1");
                JSONObject jsonCategories = jsonData.getJSONObject("c");

                OrspNrsTuple nrsResult = new OrspNrsTuple();
                nrsResult.flags |= 1;
                nrsResult.cats = parseCategories(jsonCategories);
                int rulesAction = evaluateRules(token, jsonCategories);


                nrsResult.action = rulesAction;

                nrsResult.domain = domain;

                //Cache save
                long expiresOn = 0;
                // ttl is read as milliseconds added to now, so "60000" expires one minute later;
                // without ttl, expiresOn stays 0 and the entry never expires.
                if (jsonData.has("ttl"))
                    expiresOn = System.currentTimeMillis() + Long.parseLong(jsonData.getString("ttl").trim());
                result = new NrsCacheEntry(urlHash, nrsResult.action, expiresOn);

                try {
                    callback.QueryNrsResponseReceived(nrsResult, new String[]{response});
                } catch (RemoteException exception) {
                    exception.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Also catches JSONException from evaluateRules, so a malformed token reports the
                // raw response as an error and nothing is cached.
                reportResponse(response);
            }
        }
        return result;
    }

    /**
     * Error reply: flag 0x10, with the response as a single string, or no strings when it is null.
     */
    public final void reportResponse(String response) {
        OrspNrsTuple nrsResult = new OrspNrsTuple();
        nrsResult.flags |= 0x10;

        try {
            if (response != null)
                callback.QueryNrsResponseReceived(nrsResult, new String[]{response});
            else
                callback.QueryNrsResponseReceived(nrsResult, null);

        } catch (RemoteException exception) {
            exception.printStackTrace();
        }
    }

    private static OrspNrsCategory[] parseCategories(JSONObject JSONObject) throws JSONException {
        // An empty category object gives null rather than an empty array; otherwise the order
        // follows key iteration.
        if (JSONObject.length() == 0)
            return null;
        OrspNrsCategory[] cats = new OrspNrsCategory[JSONObject.length()];
        int index = 0;
        for (Iterator iterator = JSONObject.keys(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            OrspNrsCategory cat = new OrspNrsCategory();
            cat.name = key;
            cat.value = JSONObject.getInt(key);
            cats[index++] = cat;
        }
        return cats;
    }

    /**
     * token holds default_action and rule_sets, where each set has an action and rules of id, op
     * and value. A set matches when every rule matches; a missing category or an unknown op fails
     * it. The result is the highest action among the default and the matching sets. Example:
     * default SHOW (1), and a set with 5 >= 50 and action BLOCK, against categories {5: 70}, gives
     * 2.
     */
    private static int evaluateRules(String token, JSONObject categories) throws JSONException {
        // actions go from least restrictive to most restrictive
        if (token == null)
            return 0;
        JSONObject rules = new JSONObject(token);
        int action;

        // go over the sets
        action = parseAction(rules.getString("default_action"));
        JSONArray ruleSets = rules.getJSONArray("rule_sets");

        if (ruleSets == null)
            return action;

        for (int i = 0; i < ruleSets.length(); ++i) {

            // STOP is the most restrictive action
            if (action == 3)
                break;
            JSONObject ruleSet = ruleSets.getJSONObject(i);
            JSONArray ruleArray = ruleSet.getJSONArray("rules");

            if (ruleArray == null)
                continue;
            // An empty rules array keeps matchAll true, so that set's action always applies.
            boolean matchAll = true;
            for (int j = 0; j < ruleArray.length() && matchAll; ++j) {
                JSONObject rule = ruleArray.getJSONObject(j);
                String classId = rule.getString("id");

                if (!categories.has(classId)) {
                    matchAll = false;
                    break;
                }

                int classVal = categories.getInt(classId);
                String g = rule.getString("op").trim();
                int r = rule.getInt("value");

                if ("=".equals(g))
                    matchAll &= classVal == r;
                else if (">=".equals(g))
                    matchAll &= classVal >= r;
                else if (">".equals(g))
                    matchAll &= classVal > r;
                else if ("<=".equals(g))
                    matchAll &= classVal <= r;
                else if ("<".equals(g))
                    matchAll &= classVal < r;
                else {
                    matchAll = false;
                }
            }
            if (matchAll) {
                String ruleAction = ruleSet.getString("action");
                int ruleActionVal = parseAction(ruleAction);
                if (ruleActionVal > action)
                    action = ruleActionVal;
            }
        }

        return action;
    }

    /**
     * Ranks SHOW 1, BLOCK 2 and STOP 3, case-insensitively; any other string is 0, the least
     * restrictive.
     */
    private static int parseAction(String rule) {
        if ("SHOW".equalsIgnoreCase(rule))
            return 1;
        if ("BLOCK".equalsIgnoreCase(rule))
            return 2;
        return "STOP".equalsIgnoreCase(rule) ? 3 : 0;
    }

    public QueryResolver(String query, OrspNrsCallback callback) {
        this.query = query;
        this.callback = callback;
    }
}
