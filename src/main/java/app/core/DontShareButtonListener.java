package app.core;

import android.view.View;

/**
 * The decline button of the location prompt: answers the page's request with deny.
 */
final class DontShareButtonListener implements View.OnClickListener {
    private final GeolocationPermissionPrompt prompt;

    DontShareButtonListener(GeolocationPermissionPrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public final void onClick(View view) {
        GeolocationPermissionPrompt.access$2600(prompt, false);
    }
}
