package app.core;

import android.os.Handler;
import android.os.Message;

final class AnimationHandler extends Handler {
	private RevealImageView view;

	AnimationHandler(RevealImageView view) {
		this.view = view;
	}

	/**
	 * Each message advances one step, capped at targetLevel, and reposts itself after 40 ms while
	 * below it. Ten steps take about 400 ms.
	 */
	public final void handleMessage(Message message) {
		if (message.what == 42) {
			this.view.previousLevel = Math.min(this.view.targetLevel, this.view.previousLevel + this.view.step);
			this.view.clipRect.right = this.view.getWidth() * this.view.previousLevel / 10000;
			this.view.invalidate();
			if (this.view.previousLevel < this.view.targetLevel) {
				sendMessageDelayed(this.view.animHandler.obtainMessage(42), 40);
			}
		}
	}
}
