/*
 * Delivers delayed messages back to a ViewAnimationManager and drops stale ones. Each message
 * carries a ViewRequest, and its view, owner, message id and generation must all still match at
 * delivery. Only then is the request marked handled and its payload passed to onDelayedMessage.
 */
package app.core;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ViewMessageHandler extends Handler {
    private ViewAnimationManager owner;
    
    ViewMessageHandler(final ViewAnimationManager owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        final ViewAnimationManager.ViewRequest viewRequest = (ViewAnimationManager.ViewRequest)message.obj;
        if (viewRequest == null) {
            return;
        }
        // A view without a window token has been detached, and a changed owner generation
        // invalidates every message queued before the change.
        final View view = viewRequest.viewRef.get();
        // Only act on a still attached view whose request is current for this manager
        if (view != null && viewRequest.manager == this.owner && viewRequest.messageId == message.what && view.getWindowToken() != null && viewRequest.generation == this.owner.generation) {
            viewRequest.handled = true;
            this.owner.onDelayedMessage(view, viewRequest.payload);
        }
    }
}
