/*
 * Static pass-throughs to View and ValueAnimator for layer type, horizontal and vertical scale,
 * save-from-parent state, and the animation frame delay. Each call hands its arguments to the
 * platform method unchanged.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.view.View;

class ViewPropertiesCompat {
   /**
    * Returns the frame delay in milliseconds.
    */
   static long getFrameDelay() {
      return ValueAnimator.getFrameDelay();
   }

   public static void setLayerType(View view, int layerType, Paint paint) {
      view.setLayerType(layerType, paint);
   }

   public static int getLayerType(View view) {
      return view.getLayerType();
   }

   public static float getScaleX(View view) {
      return view.getScaleX();
   }

   public static void setScaleX(View view, float scale) {
      view.setScaleX(scale);
   }

   public static void setScaleY(View view, float scale) {
      view.setScaleY(scale);
   }

   public static void setSaveFromParentEnabled(View view, boolean saveFromParentEnabled) {
      view.setSaveFromParentEnabled(saveFromParentEnabled);
   }
}
