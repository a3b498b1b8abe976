package app.core;

import android.os.Handler;
import android.os.Message;

final class AnimationHandler extends Handler {
	private RevealImageView view;

	AnimationHandler(RevealImageView view) {
		this.view = view;
	}

	/**
	 * Each message moves one step toward targetLevel, up or down, without passing it, and reposts
	 * itself after 40 ms until it gets there. Ten steps take about 400 ms; a step that rounds to 0
	 * moves one level.
	 */
	public final void handleMessage(Message message) {
		if (message.what == 42) {
			int step = this.view.step != 0 ? this.view.step : (this.view.targetLevel < this.view.previousLevel ? -1 : 1);
			this.view.previousLevel = step > 0 ? Math.min(this.view.targetLevel, this.view.previousLevel + step) : Math.max(this.view.targetLevel, this.view.previousLevel + step);
			this.view.clipRect.right = this.view.getWidth() * this.view.previousLevel / 10000;
			this.view.invalidate();
			if (this.view.previousLevel != this.view.targetLevel) {
				sendMessageDelayed(this.view.animHandler.obtainMessage(42), 40);
			}
		}
	}
}
