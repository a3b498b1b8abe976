/*
 * Wraps a Context in a package-visible field for code in app.core.
 */
package app.core;

import android.content.Context;

/**
 * ContextHolder - Holds a context
 */
public final class ContextHolder {
   Context context;

   public ContextHolder(Context context) {
      this.context = context;
   }
}
