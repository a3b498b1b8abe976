/*
 * Lets the keyboard's Done action in a text field submit an AlertDialog by clicking its positive
 * button, so the same path runs as when the user taps it.
 */
package app.core;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

final class DoneActionListener implements TextView.OnEditorActionListener {
    private AlertDialog dialog;
    private HomepageDialogController owner;

    DoneActionListener(HomepageDialogController homepageDialogController, AlertDialog alertDialog) {
        this.owner = homepageDialogController;
        this.dialog = alertDialog;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // 6 is EditorInfo.IME_ACTION_DONE; for other actions false is returned, so the text view
        // handles them itself.
        if (i != 6) {
            return false;
        }
        // -1 is DialogInterface.BUTTON_POSITIVE.
        this.dialog.getButton(-1).performClick();
        return true;
    }
}
