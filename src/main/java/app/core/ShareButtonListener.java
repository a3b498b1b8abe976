package app.core;

import android.view.View;

/**
 * The share button of the location prompt: answers the page's request with allow.
 */
final class ShareButtonListener implements View.OnClickListener {
    private final GeolocationPermissionPrompt prompt;

    ShareButtonListener(GeolocationPermissionPrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public final void onClick(View view) {
        GeolocationPermissionPrompt.access$2600(prompt, true);
    }
}
