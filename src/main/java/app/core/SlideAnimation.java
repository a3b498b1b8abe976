/*
 * Animation that moves the panel's view from its start top toward a target while fading the
 * drawable's alpha from 1 to 0.
 */
package app.core;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class SlideAnimation extends Animation {
   final RefreshPanel panel;

   SlideAnimation(RefreshPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void applyTransformation(float d, Transformation t) {
      // The target is panel.target when sliding up, otherwise target minus the absolute offset,
      // and the result is a delta from the current top. For example, start 0, target 100, d 0.5
      // and current top 20 give 50 − 20 = 30.
      int newTop = this.panel.startTop + (int)(((!this.panel.slideUp?(int)(this.panel.target - Math.abs(this.panel.offset)):(int)this.panel.target) - this.panel.startTop) * d) - this.panel.view.getTop();
      RefreshPanel.setTop(this.panel, newTop, false);
      float alpha = 1.0F - d;
      DrawableHolder.MasterPasswordDialog holder = this.panel.drawableHolder.dialog;
      // Invalidates only when the alpha actually changed.
      if(alpha != holder.alpha) {
         holder.alpha = alpha;
         holder.callback.invalidateDrawable(null);
      }

   }
}
