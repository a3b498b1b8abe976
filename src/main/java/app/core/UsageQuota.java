/*
 * Holds a set of granted scopes and builds a default quota JSON object: a null name, a value of
 * 0.0, and a period start and end of 0. Any JSONException is swallowed.
 */
package app.core;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class UsageQuota
{
   public Set<Scope> grantedScopes;
   
   public static JSONObject createDefaultQuota()
   {
      JSONObject jo = new JSONObject();
      try
      {
         jo.put("name", null);
         jo.put("value", 0.0);
         jo.put("period_start", 0L);
         jo.put("period_end", 0L);
      }
      catch (JSONException e)
      {
      }
      
      return jo;
   }
}
