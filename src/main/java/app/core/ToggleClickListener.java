/*
 * Toggles the owner's console on click. A showState of 0 calls showConsole(1); any other value
 * calls showConsole(0).
 */
package app.core;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    private ToggleOwner target;

    ToggleClickListener(ToggleOwner toggleOwner) {
        this.target = toggleOwner;
    }

    @Override
    public final void onClick(View view) {
        if (this.target.showState == 0) {
            this.target.showConsole(1);
        } else {
            this.target.showConsole(0);
        }
    }
}
