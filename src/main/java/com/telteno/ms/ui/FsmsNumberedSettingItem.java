package com.telteno.ms.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A settings row that shows a count (such as the number of blocked items) as its description.
 */
public class FsmsNumberedSettingItem extends FsmsSettingItem {
    private int itemNumber = -1;

    public FsmsNumberedSettingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FsmsNumberedSettingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FsmsNumberedSettingItem(Context context) {
        this(context, null);
    }

    public void setItemNumber(int number) {
        itemNumber = number;
        setDescription(Integer.toString(number));
    }

    public int getItemNumber() {
        return itemNumber;
    }
}
