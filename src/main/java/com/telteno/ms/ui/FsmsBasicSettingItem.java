package com.telteno.ms.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A settings row with a title and description, greyed out when disabled.
 */
public class FsmsBasicSettingItem extends FsmsSettingItem {

    public FsmsBasicSettingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FsmsBasicSettingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FsmsBasicSettingItem(Context context) {
        this(context, null);
    }
}
