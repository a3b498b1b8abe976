package app.core;

import android.content.DialogInterface;
import android.os.Message;

/**
 * The block button of the pop-up question: the page's window request is answered with no window.
 */
final class PopupBlockListener implements DialogInterface.OnClickListener {
    private final TabChromeClient client;
    private final Message resultMsg;

    PopupBlockListener(TabChromeClient client, Message resultMsg) {
        this.client = client;
        this.resultMsg = resultMsg;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A transport message sent without a web view tells the page that no window opened.
        resultMsg.sendToTarget();
    }
}
