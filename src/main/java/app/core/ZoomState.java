package app.core;

import android.annotation.SuppressLint;

/**
 * Scale defaults to 1.0, which means unscaled. The callback stays null with the no-arg
 * constructor.
 */
@SuppressLint("NewApi")
public final class ZoomState {
    public AnimationInvalidator callback;
    public float scaleX;
    public float scaleY;

    public ZoomState() {
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
    }

    public ZoomState(AnimationInvalidator animationInvalidatorCallback) {
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.callback = animationInvalidatorCallback;
    }

}
