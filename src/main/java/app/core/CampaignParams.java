/*
 * Builds a JSON object of campaign parameters from an origin and a referrer URL, kept in params
 * under "origin" and "referrer_url". A null referrer is stored as an empty string. A JSONException
 * from put is swallowed, so params keeps whatever keys were added before it.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignParams
{
   final JSONObject params = new JSONObject();

   public CampaignParams(String origin, String referrerUrl)
   {
      // Replacing null with an empty string here means the referrer_url key is written even when
      // no referrer is given.
      if (referrerUrl == null)
      {
         referrerUrl = "";
      }
      String campaignParam = null, sourceParam = null, mediumParam = null;
      if (referrerUrl == null)
      {
         sourceParam = "";
         campaignParam = "";
         mediumParam = "";
      }

      try
      {
         params.put("origin", origin);

         if (sourceParam != null)
         {
            params.put("source", sourceParam);
         }
         if (campaignParam != null)
         {
            params.put("campaign", campaignParam);
         }
         if (mediumParam != null)
         {
            params.put("medium", mediumParam);
         }
         if (referrerUrl != null)
         {
            params.put("referrer_url", referrerUrl);
         }
      }
      catch (JSONException e)
      {
      }
   }
}
