/*
 * Displays one menu row with an optional icon, a label and an exclamation marker, configured from
 * MenuItemView styled attributes. The label colour is chosen at draw time: pressed wins over
 * selected, and selected wins over normal. When dimmed, the text, icon and marker all fade to 40%
 * alpha. A row with no icon resource hides the icon area and uses a translucent variant of the
 * normal text colour.
 */
package com.telteno.ms.ui.pagenavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.UiHelper;

public class MenuItemView extends LinearLayout
{
    private final TextView itemText;
    private final ImageView itemImage;
    private final ImageView exclamationImage;
    private final int pressedTextColor;
    private final int selectedTextColor;
    private final int normalTextColor;
    private boolean dimmed;
    final boolean enabledFlag;

    public MenuItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // With the one-argument constructor attrs is null, so the defaults apply: no image (-1),
        // null text and a false enabledFlag.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView, 0, 0);
        int imageResId = a.getResourceId(0, -1);
        String text = a.getString(1);
        enabledFlag = a.getBoolean(3, false);

        a.recycle();

        inflate(context, R.layout.menu_item, this);
        itemText = (TextView) findViewById(R.id.menuItemText);
        // With no image, the icon-and-marker group is hidden and itemImage stays null, which is
        // why onDraw checks for null before touching it.
        if (imageResId == -1)
        {
            findViewById(R.id.imageAndExclamationMark).setVisibility(View.GONE);
            normalTextColor = UiHelper.withTranslucentAlpha(0xFF333333);
            itemImage = null;
        }
        else
        {
            itemImage = (ImageView) findViewById(R.id.menuItemImage);
            itemImage.setImageResource(imageResId);
            normalTextColor = 0xFF333333;
        }
        pressedTextColor = 0xFFCCCCCC;
        selectedTextColor = 0xFF009900;

        itemText.setText(text);

        exclamationImage = (ImageView) findViewById(R.id.menuItemExclamation);

        // A transparent pressed-state background means the row paints nothing of its own, and a
        // non-null background lets onDraw run so the colours update.
        int[] PRESSED_STATE_SET = { android.R.attr.state_pressed };
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(PRESSED_STATE_SET,
                getResources().getDrawable(android.R.color.transparent));
        setBackgroundDrawable(listDrawable);
    }

    public MenuItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.menuItemStyle);
    }

    public MenuItemView(Context context)
    {
        this(context, null, R.attr.menuItemStyle);
    }

    public void setStatus(boolean isComplete)
    {
        // Passing true shows the marker; passing false makes it INVISIBLE, which still reserves
        // its space.
        exclamationImage.setVisibility(isComplete ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The pressed colour takes precedence, so a selected row that is being pressed turns light
        // grey rather than green.
        if (isPressed())
        {
            itemText.setTextColor(pressedTextColor);
        }
        else if (isSelected())
        {
            itemText.setTextColor(selectedTextColor);
        }
        else
        {
            itemText.setTextColor(normalTextColor);
        }

        float alpha = dimmed ? 0.4f : 1.0f;
        itemText.setAlpha(alpha);
        if (itemImage != null)
        {
            itemImage.setAlpha(alpha);
        }
        exclamationImage.setAlpha(alpha);

        super.onDraw(canvas);
    }

    public void setDimmed(boolean dimmed)
    {
        this.dimmed = dimmed;
        // Setting the flag also requests a layout, so the new alpha is applied on a later pass
        // rather than waiting for an unrelated redraw.
        requestLayout();
    }
}
