/*
 * On each animation frame, every active bar except the target moves from offset zero toward value
 * minus its base offset, and the view is redrawn.
 */
package app.core;

import android.animation.ValueAnimator;

import java.util.ArrayList;

final class ExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
	private AnimatedBar target;
	private RadialMenuView view;
	private float value;

	ExpandUpdateListener(final RadialMenuView view, final AnimatedBar target, final float value)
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
			
			// Example: with value 10 and baseOffset 4, fraction 0.25 gives 0.25 × 6 = 1.5, and
			// fraction 1 gives 6.
			item.currentOffset = animation.getAnimatedFraction() * (value - item.baseOffset);
		}
		
		view.invalidate();
	}
}
