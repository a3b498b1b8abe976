/*
 * Handles a dialog button click for a BrowserViewClient. When the client holds a resendMessage, it
 * sends that message to its target, then calls resyncHeaders and launchEvents on the client. With
 * no pending message, the click does nothing.
 */
package app.core;

import android.content.DialogInterface;
import android.os.Message;

final class DialogClickListener implements DialogInterface.OnClickListener {

    private BrowserViewClient owner;

    DialogClickListener(BrowserViewClient browserViewClient) {
        this.owner = browserViewClient;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.owner.resendMessage != null) {
            Message message = this.owner.resendMessage;
            message.sendToTarget();
            BrowserViewClient browserViewClient = this.owner;

            browserViewClient.resyncHeaders();
            browserViewClient = this.owner;
            browserViewClient.launchEvents();
        }
    }
}
