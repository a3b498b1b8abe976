package com.telteno.ms.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

/**
 * Setting row with a title, an optional description and a check box. A click does not toggle the
 * row: its owner writes the new value to the settings and sets the checked state when the settings
 * report the change. A row that is not editable looks dimmed but still takes clicks, so that the
 * owner can tell the user why the setting can't be changed.
 */
public class FsmsSettingItem extends LinearLayout implements Checkable {

    /** False while the row is shown as not editable; clicks still reach the listener. */
    public boolean enabled = true;

    TextView title;
    TextView description;
    CheckBox checkBox;

    public FsmsSettingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setClickable(true);
        inflate(getContext(), R.layout.fsms_setting_item, this);
        title = (TextView) findViewById(R.id.settingTitle);
        description = (TextView) findViewById(R.id.settingDescription);
        checkBox = (CheckBox) findViewById(R.id.settingCheckBox);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FsmsSettingItem, defStyle, 0);
            title.setText(a.getString(R.styleable.FsmsSettingItem_settingTitle));
            setDescription(a.getString(R.styleable.FsmsSettingItem_settingDescription));
            checkBox.setVisibility(a.getBoolean(R.styleable.FsmsSettingItem_settingCheckable, true) ? View.VISIBLE : View.GONE);
            a.recycle();
        } else {
            setDescription(null);
        }
    }

    public FsmsSettingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FsmsSettingItem(Context context) {
        this(context, null);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    /** An empty description hides its line. */
    public void setDescription(CharSequence text) {
        description.setText(text);
        description.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Shows the row as editable or not; the row keeps taking clicks either way. */
    public void setEditable(boolean editable) {
        enabled = editable;
        final float alpha = editable ? 1f : 0.4f;
        title.setAlpha(alpha);
        description.setAlpha(alpha);
        checkBox.setAlpha(alpha);
    }

    @Override
    public void setEnabled(boolean enabled) {
        setEditable(enabled);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }
}
