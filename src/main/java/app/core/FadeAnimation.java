/*
 * Animation that hands each frame's interpolated time to the panel's fade setter and leaves the
 * transformation untouched.
 */
package app.core;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class FadeAnimation extends Animation {
   final RefreshPanel panel;

   FadeAnimation(RefreshPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void applyTransformation(float d, Transformation t) {
      RefreshPanel.setFade(this.panel, d);
   }
}
