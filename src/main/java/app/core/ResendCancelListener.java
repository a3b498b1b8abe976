/*
 * When the form-resubmission dialog is cancelled, sends the pending resend message, so cancelling
 * resubmits the form. It then clears both stored messages, so the next resubmission request opens
 * a new dialog.
 */
package app.core;

import android.content.DialogInterface;

final class ResendCancelListener implements DialogInterface.OnCancelListener {
    private BrowserViewClient client;

    ResendCancelListener(BrowserViewClient browserViewClient) {
        this.client = browserViewClient;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.client.resendMessage != null) {
            this.client.resendMessage.sendToTarget();
            this.client.dontResendMessage = null;
            this.client.resendMessage = null;
        }
    }
}
