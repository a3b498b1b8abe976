/*
 * Toasts whose content is one shared text layout. The text passed at construction fills its text
 * view, so subclasses only choose a type and a string.
 */
package com.telteno.ms.ui.toasts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;

abstract class FsmsToastDefault extends FsmsToast {

    private final String text;

    FsmsToastDefault(final FsmsToastType type, final String text) {
        super(type);
        this.text = text;
    }

    @Override
    protected final View createView(final MobileSecurityApplication app, final ViewGroup parent) {
        final LayoutInflater layoutInflater = LayoutInflater.from(app);
        final View layout = layoutInflater.inflate(R.layout.fsms_toast_default, parent, false);

        // A null text leaves whatever the layout defines in the text view.
        if (this.text != null) {
            final TextView textView = (TextView) layout.findViewById(R.id.toast_text);
            textView.setText(this.text);
        }

        return layout;
    }
}
