/*
 * Cancels the dialog on a negative click, which also triggers any cancel listener set on that
 * dialog.
 */
package app.core;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
    private BrowserViewClient owner;

    NegativeClickListener(BrowserViewClient o) {
        this.owner = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
