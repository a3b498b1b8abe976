/*
 * On a positive click, sends the owner's stored resend message to its target handler, then resyncs
 * headers and launches events; with no stored message it does nothing.
 */
package app.core;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
    private BrowserViewClient owner;

    PositiveClickListener(BrowserViewClient o) {
        this.owner = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        if (owner.dontResendMessage != null) {
            owner.dontResendMessage.sendToTarget();
            owner.resyncHeaders();
            owner.launchEvents();
        }
    }
}
