/*
 * An animation that passes AdView.access$3200 a level falling from 1 to 0 as interpolated time
 * rises. Halfway through, the level is 0.5.
 */
package app.core;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class ReverseAnimation extends Animation {

	final AdView target;

	ReverseAnimation(AdView host) {
		super();

		target = host;
	}

	@Override
	public final void applyTransformation(float interpolatedTime,
			Transformation trans) {
		float level = 1.0f - interpolatedTime;

		AdView.access$3200(target, level);
	}
}
