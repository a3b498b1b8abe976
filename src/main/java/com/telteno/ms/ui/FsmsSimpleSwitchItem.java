/*
 * Builds a horizontal row with an icon, a title and a checkbox, and makes the checkbox's state
 * this view's own checked state. Construction inflates the layout into this view, looks up the
 * three children, registers this view as the checkbox's listener and only then applies XML and
 * style attributes. Checkbox changes come back through onCheckedChanged and are handed to the
 * item-level listener if one is set.
 */
package com.telteno.ms.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

/**
 * Custom LinearLayout for displaying a simple switch item that has a title and a checkbox to toggle the
 * switch item.
 */
public class FsmsSimpleSwitchItem extends LinearLayout implements Checkable, CompoundButton.OnCheckedChangeListener {

    /**
     * Interface for listening of toggling of the simple switch item's Switch state.
     */
    public interface OnCheckedChangeListener {

        /**
         * Called when the Switch is toggled.
         *
         * @param simpleSwitch Reference to the view in which this change occurred.
         * @param checked The checked state of the Switch.
         */
        public void onItemChecked(FsmsSimpleSwitchItem simpleSwitch, boolean checked);
    }

    private final String tag = "FsmsSimpleSwitchItem";

    private ImageView icon;
    TextView text;
    private CheckBox button;
    /**
     * Stays null until setOnCheckedChangedListener is called; while it is null, checkbox changes
     * are not forwarded.
     */
    private OnCheckedChangeListener checkListener;

    /**
     * {@inheritDoc}
     */
    public FsmsSimpleSwitchItem(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setOrientation(HORIZONTAL);
        // Inflating with this view as root attaches the children here, so the lookups below
        // succeed; applyAttributes must follow them because it writes to all three.
        inflate(getContext(), R.layout.fsms_simple_switch_item, this);
        icon = (ImageView) findViewById(R.id.switchIcon);
        text = (TextView) findViewById(R.id.switchText);
        button = (CheckBox) findViewById(R.id.switchButton);
        button.setOnCheckedChangeListener(this);
        applyAttributes(attr, defStyle);
    }

    /**
     * {@inheritDoc}
     */
    public FsmsSimpleSwitchItem(Context context, AttributeSet attr) {
        this(context, attr, R.attr.simpleSwitchItemstyle);
    }

    /**
     * {@inheritDoc}
     */
    public FsmsSimpleSwitchItem(Context context) {
        // A null attribute set makes applyAttributes skip the style lookup entirely, so only zero
        // padding is applied.
        this(context, null);
    }

    /**
     * Sets the OnCheckedChangeListener for toggling and handling the toggle state of this simple switch item.
     * @param listener The listener to be set.
     */
    public void setOnCheckedChangedListener(OnCheckedChangeListener listener) {
        this.checkListener = listener;
    }

    private void applyAttributes(AttributeSet attr, int defStyle) {
        int paddingLeft = 0;
        int paddingTop = 0;

        if (attr != null) {
            TypedArray a = getContext().obtainStyledAttributes(attr, R.styleable.FsmsSimpleSwitchItem,
                    defStyle, R.style.simple_switch_item_style);
            // getIndexCount covers only attributes that have a value, so a child whose attribute
            // is absent keeps what the inflated layout gave it; index 5 and any unlisted index are
            // ignored.
            for (int i = 0; i < a.getIndexCount(); i++) {
                final int attribute = a.getIndex(i);
                switch (attribute) {
                    case 1:
                        Drawable d = a.getDrawable(attribute);
                        // A drawable also gives the title a left padding of default_padding while
                        // keeping its other paddings; a null drawable hides the icon with GONE so
                        // it takes no space.
                        if (d != null) {
                            icon.setImageDrawable(d);
                            final int padding = getResources().getDimensionPixelSize(
                                    R.dimen.default_padding);
                            text.setPadding(padding, text.getPaddingTop(), text.getPaddingRight(),
                                    text.getPaddingBottom());
                        } else {
                            icon.setVisibility(View.GONE);
                        }
                        break;
                    case 0:
                        int textAppearance = a.getResourceId(attribute, R.style.caption_text);
                        text.setTextAppearance(getContext(), textAppearance);
                        break;
                    case 2:
                        text.setText(a.getString(attribute));
                        break;
                    case 3:
                        // Padding values are only stored here and take effect in the single
                        // applyPadding call after the loop.
                        paddingTop = a.getDimensionPixelSize(attribute, 0);
                        break;
                    case 4:
                        paddingLeft = a.getDimensionPixelSize(attribute, 0);
                        break;
                    case 6:
                        boolean visible = a.getBoolean(attribute, true);
                        button.setVisibility(visible ? View.VISIBLE : View.GONE);
                        break;

                    default:
                        break;
                }
            }
            a.recycle();
        }
        UiHelper.applyPadding(this, paddingLeft, paddingTop);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards only changes from this item's own checkbox, and passes the item, not the
        // checkbox, to the listener.
        if (buttonView.getId() == button.getId() && checkListener != null) {
            checkListener.onItemChecked(this, isChecked);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling dims the icon to 30 percent opacity and disables the title, the checkbox and
        // the row itself.
        icon.setAlpha(enabled ? 1f : 0.3f);
        text.setEnabled(enabled);
        button.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public boolean isChecked() {
        // The state lives only in the checkbox; setChecked and toggle also reach onCheckedChanged
        // when they change it, so the item listener fires for changes made in code too.
        return button.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        button.setChecked(checked);
    }

    @Override
    public void toggle() {
        button.toggle();
    }
}
