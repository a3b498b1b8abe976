package com.telteno.ms.ui;

import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

import app.core.Activity2;

class TextViewUtilities
{

    /**
     * Appends a clickable quick tip icon after the text of the given TextView.
     * 
     * @param activity context used to load the icon
     * @param text_view to where link shall be added
     * @param span click handler attached to the icon
     */
    static void addQuickTipLink(Activity2 activity, TextView text_view, ClickableSpan span)
    {
        // Trims the text and appends three spaces. For "Tip" this gives length 6, and the icon
        // covers index 4 only, leaving a space on each side.
        SpannableString ss = new SpannableString(text_view.getText().toString()
            .trim().concat("   "));

        // Only the plain string is kept, so any spans already on the text are lost.
        ss.setSpan(new ImageSpan(activity, R.drawable.icon_quicktips,
            ImageSpan.ALIGN_BASELINE), ss.length() - 2, ss.length() - 1,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The click span covers the same single character as the icon, so tapping the icon fires
        // it.
        ss.setSpan(span, ss.length() - 2, ss.length() - 1,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, the ClickableSpan does not receive taps.
        text_view.setMovementMethod(LinkMovementMethod.getInstance());
        text_view.setText(ss);
    }

}
