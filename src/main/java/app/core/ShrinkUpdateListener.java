/*
 * Each frame sets every active bar's offset to minus its base offset, scaled by the remaining
 * fraction, so it goes from -baseOffset at the start to 0 at the end, and the view is redrawn.
 */
package app.core;

import android.animation.ValueAnimator;

import java.util.ArrayList;

final class ShrinkUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
	private RadialMenuView view;

	ShrinkUpdateListener(final RadialMenuView view)
	{
		this.view = view;
	}

	@Override
	public final void onAnimationUpdate(final ValueAnimator animation)
	{
		for(final AnimatedBar item : (ArrayList<AnimatedBar>) view.activeItems)
		{
			item.currentOffset = -item.baseOffset * (1f - animation.getAnimatedFraction());
		}
		
		view.invalidate();
	}
}
