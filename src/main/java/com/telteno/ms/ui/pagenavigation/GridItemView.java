/*
 * Displays one navigation-grid cell, made of an icon, a label and an exclamation marker inflated
 * from the grid_item layout. The image and text come either from styled XML attributes or from the
 * setters. Colours are applied on every draw rather than when state changes. A pressed cell tints
 * its icon and text light grey. Otherwise the icon gets the normal tint and the text turns black,
 * and both fade to 40% alpha when the cell is dimmed.
 */
package com.telteno.ms.ui.pagenavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

public class GridItemView extends LinearLayout
{
    private ImageView itemImage;
    private TextView itemText;
    private int itemImageResId;
    private String text;
    private int pressedTextColor;
    private int textColor;
    private boolean dimmed;

    private LightingColorFilter normalFilter;
    private LightingColorFilter pressedFilter;

    public GridItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        if (attrs != null)
        {
            // Styled values fall back to grid_item_style; index 0 holds the image resource and
            // index 1 holds the text.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GridItemView, defStyle,
                    R.style.grid_item_style);
            // -1 marks "no image", which is why the image is applied only when it differs from -1.
            itemImageResId = a.getResourceId(0, -1);
            text = a.getString(1);
            a.recycle();
        }
        inflate(getContext(), R.layout.grid_item, this);
        itemImage = (ImageView) findViewById(R.id.gridItemImage);
        itemText = (TextView) findViewById(R.id.gridItemText);
        if (itemImageResId != -1)
            setItemImage(itemImageResId);
        setText(text);
        int[] PRESSED_STATE_SET = { android.R.attr.state_pressed };
        // The list's only state is transparent-when-pressed. Setting any non-null background also
        // lets this layout run onDraw, where the colours are applied.
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(PRESSED_STATE_SET,
                getResources().getDrawable(android.R.color.transparent));
        setBackgroundDrawable(listDrawable);

        pressedTextColor = 0xFFCCCCCC;
        // A LightingColorFilter with multiply 0 discards the icon's own RGB and replaces it with
        // the added colour, so the icon becomes a solid light-grey silhouette that keeps its
        // alpha.
        pressedFilter = new LightingColorFilter(0, pressedTextColor);
        textColor = 0xFF000000;
        normalFilter = new LightingColorFilter(0, 0xFF009900);

    }

    public GridItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.gridItemStyle);
    }

    public GridItemView(Context context)
    {
        this(context, null);
    }

    public void setItemImage(int resourceId)
    {
        itemImage.setImageResource(resourceId);
    }

    public void setText(int resourceId)
    {
        itemText.setText(resourceId);
    }

    public void setText(String text)
    {
        itemText.setText(text);
    }

    public void setExclamationVisibility(int visibilityFlag)
    {
        ((ImageView) findViewById(R.id.gridItemExclamation)).setVisibility(visibilityFlag);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (isPressed())
        {
            itemImage.setColorFilter(pressedFilter);
            itemText.setTextColor(pressedTextColor);
        }
        else
        {
            itemImage.setColorFilter(normalFilter);
            // A dimmed cell draws its icon and text at 0.4 alpha, and a normal cell draws them at
            // full opacity.
            float alpha = dimmed ? 0.4f : 1.0f;
            itemImage.setAlpha(alpha);
            itemText.setTextColor(textColor);
            itemText.setAlpha(alpha);
        }

        super.onDraw(canvas);
    }

    public void setDimmed(boolean dimmed)
    {
        // Only the flag is stored here; it takes effect when onDraw next runs.
        this.dimmed = dimmed;
    }
}
