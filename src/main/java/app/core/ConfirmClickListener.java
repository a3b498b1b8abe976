/*
 * Dialog button listener that starts its stored task only when the positive button is pressed, so
 * negative or neutral presses leave the task unstarted.
 */
package app.core;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private ToolbarOwner owner;
    private ToolbarOwner.Task action;

    ConfirmClickListener(ToolbarOwner owner, ToolbarOwner.Task action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // -1 is the positive button
        if (which == -1) {
            this.action.start();
        }
    }
}
