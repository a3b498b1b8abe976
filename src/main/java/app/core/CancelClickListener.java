/*
 * Handles a dialog button press by cancelling the dialog rather than just dismissing it, so any
 * cancel listener set on that dialog also runs.
 */
package app.core;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private HomepageDialogController owner;

    CancelClickListener(HomepageDialogController homepageDialogController) {
        this.owner = homepageDialogController;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
