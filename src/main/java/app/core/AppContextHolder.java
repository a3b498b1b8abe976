/*
 * Keeps the application object as a plain Context in one immutable public field.
 */
package app.core;

import android.content.Context;

import com.telteno.ms.engine.MobileSecurityApplication;

public final class AppContextHolder {
   public final Context context;

   public AppContextHolder(MobileSecurityApplication application) {
      this.context = application;
   }
}
