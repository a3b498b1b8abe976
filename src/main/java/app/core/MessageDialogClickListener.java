/*
 * Dialog button handler that passes its stored keepOpen flag and Message back to the
 * TabChromeClient's justContinue.
 */
package app.core;

import android.content.DialogInterface;
import android.os.Message;

final class MessageDialogClickListener implements DialogInterface.OnClickListener {
    private TabChromeClient tab;
    private boolean keepOpen;
    private Message message;

    MessageDialogClickListener(TabChromeClient tab, boolean keepOpen, Message message) {
        this.tab = tab;
        this.keepOpen = keepOpen;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button of the dialog leads to this same call.
        this.tab.justContinue(this.keepOpen, this.message);
    }
}
