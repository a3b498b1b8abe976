/*
 * Forwards every message to its owner. When what is 1, it calls resetState before the dispatch.
 * The no-argument Handler constructor binds it to the creating thread's Looper.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

final class OwnerMessageHandler extends Handler {

	private MessageTarget owner;

	OwnerMessageHandler(MessageTarget host) {
		super();

		owner = host;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == OwnerMessageHandler.OMH_FAILSAFE_IDLE)
			owner.resetState();

		owner.dispatchMessage(msg);
	}

	private static final int OMH_FAILSAFE_IDLE = 1;
}
