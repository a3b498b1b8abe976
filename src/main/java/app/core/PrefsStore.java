/*
 * Reads and writes single string values in the "com.telteno.ups" SharedPreferences file, with each
 * access synchronized on the store; writes use apply, so they are saved in the background.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore
{
   private SharedPreferences prefs;

   public final synchronized String readString(String key, String defaultValue)
   {
      return prefs.getString(key, defaultValue);
   }

   public final synchronized void writeString(String key, String value)
   {
      prefs.edit().putString(key, value).apply();
   }

   public PrefsStore(Context context)
   {
      prefs = context.getSharedPreferences("com.telteno.ups", 0);
   }
}
