package com.telteno.ms.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

/**
 * A detail row: a title with its value below, as the infection details dialog shows them.
 */
public class FsmsDetailItem extends LinearLayout {
    private final TextView title;
    private final TextView description;

    public FsmsDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextAppearance(android.R.style.TextAppearance_Small);
        description = new TextView(context);
        description.setTextAppearance(android.R.style.TextAppearance_Medium);
        addView(title);
        addView(description);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FsmsDetailItem);
            title.setText(a.getString(R.styleable.FsmsDetailItem_detailTitle));
            a.recycle();
        }
    }

    public FsmsDetailItem(Context context) {
        this(context, null);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setDescription(CharSequence text) {
        description.setText(text);
    }
}
