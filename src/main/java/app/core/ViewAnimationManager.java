package app.core;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Delivers delayed messages about views, dropping those whose view has gone or that were sent
 * before the last cancel.
 */
abstract class ViewAnimationManager {
    int generation;
    private final ViewMessageHandler handler = new ViewMessageHandler(this);

    /** Called on the main thread when a delayed message about a view that is still shown arrives. */
    abstract void onDelayedMessage(View view, Object payload);

    final ViewRequest post(View view, int messageId, Object payload, long delayMillis) {
        ViewRequest request = new ViewRequest(view, this, messageId, generation, payload);
        handler.sendMessageDelayed(handler.obtainMessage(messageId, request), delayMillis);
        return request;
    }

    /** Drops every message sent so far. */
    final void cancelAll() {
        generation++;
        handler.removeCallbacksAndMessages(null);
    }

    /** A message about one view. */
    static final class ViewRequest {
        final WeakReference<View> viewRef;
        final ViewAnimationManager manager;
        final int messageId;
        final int generation;
        final Object payload;
        boolean handled;

        ViewRequest(View view, ViewAnimationManager manager, int messageId, int generation, Object payload) {
            this.viewRef = new WeakReference<View>(view);
            this.manager = manager;
            this.messageId = messageId;
            this.generation = generation;
            this.payload = payload;
        }
    }
}
