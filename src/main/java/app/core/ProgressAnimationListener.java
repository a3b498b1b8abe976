/*
 * Drives per-cycle state changes of a ring progress indicator. On each repeat it saves the current
 * arc as the previous one, moves to the next color, starts the new arc where the last one ended,
 * and requests a redraw.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

final class ProgressAnimationListener implements Animation.AnimationListener {
   final ProgressIndicatorDrawable drawable;
   final ProgressIndicatorDrawable.Ring state;

   ProgressAnimationListener(ProgressIndicatorDrawable drawable, ProgressIndicatorDrawable.Ring state) {
      this.drawable = drawable;
      this.state = state;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
      ProgressIndicatorDrawable.Ring ring = this.state;
      ring.prevStart = ring.start;
      ring.prevEnd = ring.end;
      ring.prevSweep = ring.sweep;
      // Advance to the next color in the cycle
      ring.colorIndex = (ring.colorIndex + 1) % ring.colors.length;
      ring.color = ring.colors[ring.colorIndex];
      ring.start = this.state.end;
      ring.callback.invalidateDrawable((Drawable)null);
      // A pending end cycle is consumed once: the flag is cleared, the duration is reset, and
      // rotation is not advanced on that repeat.
      if(this.drawable.endingCycle) {
         this.drawable.endingCycle = false;
         animation.setDuration(1332L);
         if(ring.invalidateNeeded) {
            ring.invalidateNeeded = false;
            ring.callback.invalidateDrawable((Drawable)null);
         }
      } else {
         ProgressIndicatorDrawable progress = this.drawable;
         float nextRotation = progress.rotation + 1.0F;
         // Rotation counts repeats modulo 5, so 4 plus 1 gives 0.
         progress.rotation = nextRotation % 5.0F;
      }

   }

   @Override
   public final void onAnimationStart(Animation animation) {
      this.drawable.rotation = 0.0F;
   }
}
