/*
 * On each animation frame, every active bar of the menu view except the target moves from an
 * offset of value minus its base offset back to zero, and the view is redrawn.
 */
package app.core;

import android.animation.ValueAnimator;

import java.util.ArrayList;

final class CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
	private AnimatedBar target;
	private RadialMenuView view;
	private float value;

	CollapseUpdateListener(final RadialMenuView view, final AnimatedBar target, final float value)
	{
		this.view = view;
		this.target = target;
		this.value = value;
	}

	@Override
	public final void onAnimationUpdate(final ValueAnimator animation)
	{
		for(final AnimatedBar item : (ArrayList<AnimatedBar>) view.activeItems)
		{
			if(item == target)
			{
				continue;
			}
			
			// Example: with value 10 and baseOffset 4, fraction 0.25 gives 0.75 × 6 = 4.5, and
			// fraction 1 gives 0.
			item.currentOffset = (1f - animation.getAnimatedFraction()) * (value - item.baseOffset);
		}
		
		view.invalidate();
	}
}
