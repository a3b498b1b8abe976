/*
 * Static helper that returns a view's over-scroll mode straight from the view.
 */
package app.core;

import android.view.View;

class OverScrollCompat {
   public static int getOverScrollMode(View view) {
      return view.getOverScrollMode();
   }
}
