package com.telteno.ms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that can look disabled while still taking clicks, so that the click handler can tell the
 * user why the action is not available (see UiHelper.toastIfDisabled).
 */
public class FsmsButton extends Button {

    /** False while the button is shown as disabled. */
    public boolean enabled = true;

    public FsmsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FsmsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FsmsButton(Context context) {
        super(context);
    }

    /** Shows the button as usable or not; it keeps taking clicks either way. */
    public void setEditable(boolean editable) {
        setEnabled(editable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setAlpha(enabled ? 1f : 0.4f);
    }
}
