/*
 * A TextView that shrinks its text size when its longest word, or the whole text in single-line
 * mode, is wider than the view minus padding. The check runs on measure, on text change and on
 * width change; shrinkTextToFit binary-searches a size with a scratch Paint and applies it in
 * pixels. getLongestWord caches its result in cachedText, which text changes and setSingleLine
 * clear. onPreDraw separately steps the size down while the layout is taller than the view, and
 * onMeasure adds height when the font's spacing exceeds the line height.
 */
package com.telteno.ms.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A customized {@code TextView} that shrinks its text size until the
 * longest word fits into the available width.
 */
public class ReducedLineSpacingTextView extends TextView {
    //--------------------------------------------------------------------------------------------
    // Internal types
    //--------------------------------------------------------------------------------------------

    /**
     * A typeface span that applies its own typeface
     */
    static class CustomTypefaceSpan extends TypefaceSpan {
        private Typeface typeface;

        protected CustomTypefaceSpan() {
            super((String) null);
        }

        /**
         * Draw and measure both set the same typeface, so measured widths match what is drawn.
         */
        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            tp.setTypeface(typeface);
        }
    }

    //--------------------------------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------------------------------

    private final String tag = "ReducedLineSpacingTextView";
    /**
     * The binary search stops once its bounds are within this many pixels of each other.
     */
    private final float precision = 1.5f;
    /**
     * A scratch paint, so trial sizes never change the view's own paint.
     */
    private Paint measurePaint;
    private final String fontPath = "fonts/fsecuresans-bold-webfont.ttf";
    /**
     * Holds the word that getLongestWord last computed; null means it must be computed again.
     */
    private String cachedText;
    /**
     * Mirrors the flag passed to setSingleLine, which decides whether getLongestWord measures the
     * whole text.
     */
    private boolean singleLine;

    //--------------------------------------------------------------------------------------------
    // Lifecycle
    //--------------------------------------------------------------------------------------------

    public ReducedLineSpacingTextView(Context context) {
        super(context);
        // Each constructor must create measurePaint, since shrinkTextToFit uses it without a null
        // check.
        measurePaint = new Paint();

        context.getResources();
    }

    /**
     * Extends the <code>TextView(Context context, AttributeSet
     * attrs)</code> constructor
     * Stores a Paint object used for measuring text.
     */
    public ReducedLineSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        measurePaint = new Paint();

        context.getResources();
    }

    /**
     * Extends the <code>TextView(Context context, AttributeSet
     * attrs, int defStyle)</code> constructor
     * Stores a Paint object used for measuring text.
     */
    public ReducedLineSpacingTextView(Context context,
                                      AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        measurePaint = new Paint();

        context.getResources();
    }

    //--------------------------------------------------------------------------------------------
    // Internal functions
    //--------------------------------------------------------------------------------------------

    @Override
    public void setSingleLine(boolean singleLine) {
        // Records the flag for getLongestWord, drops the cached text and updates TextView's own
        // line mode.
        this.singleLine = singleLine;
        // Cleared because switching line mode changes what getLongestWord returns for the same
        // text.
        cachedText = null;
        super.setSingleLine(singleLine);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured first so that getMeasuredWidth returns this pass's width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        //Shrinks down the font until the longest word fits
        int availableWidth = getMeasuredWidth();
        boolean text_too_wide = isTextTooWide(availableWidth);
        if (text_too_wide) {
            // setTextSize on a TextView requests a new layout, so measurement runs again with the
            // smaller size.
            shrinkTextToFit(availableWidth);
        }
        // grow the height when the font metrics exceed the line height
        int newHeight = getPaint().getFontMetricsInt(null) - getLineHeight();
        if (newHeight > 0) {
            newHeight += getMeasuredHeight();
            setMeasuredDimension(getMeasuredWidth(), newHeight);
        }
    }

    private void shrinkTextToFit(int availableWidth) {
        String word = getLongestWord();

        // The search target excludes padding, matching the check in isTextTooWide.
        availableWidth -= getPaddingLeft() + getPaddingRight();

        // Measure with a copy of the current paint.
        measurePaint.set(getPaint());

        // Binary search for the largest text size that fits
        float upperTextSize = measurePaint.getTextSize() * 2.0f - 2.0f;
        // The range runs from 2 px up to twice the current size minus 2; e.g. at 30 px the upper
        // bound is 58 px.
        float lowerTextSize = 2.0f;
        while (upperTextSize - lowerTextSize > precision) {
            float middleTextSize = (upperTextSize + lowerTextSize) / 2.0f;
            measurePaint.setTextSize(middleTextSize);
            float middleWordWidth = measurePaint.measureText(word);
            // A width equal to the target counts as too wide, so lowerTextSize only ever moves to
            // a size whose width measured narrower, or stays at 2 px.
            if (middleWordWidth >= availableWidth) {
                upperTextSize = middleTextSize;
            } else {
                lowerTextSize = middleTextSize;
            }
        }
        // The lower bound is applied in pixels, so the chosen size fits and is within 1.5 px of
        // the largest size the search could find.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerTextSize);
    }

    private boolean isTextTooWide(int maxWidth) {
        int availableWidth = maxWidth;
        availableWidth -= getPaddingLeft() + getPaddingRight();
        // With no width left after padding, such as before the first layout, it reports false so
        // no search runs against a non-positive target.
        if (availableWidth <= 0)
            return false;
        if (getText() == null) {
            return false;
        }

        String word = getLongestWord();

        // Measured with the view's current paint, so a size already reduced by shrinkTextToFit is
        // not shrunk again.
        float wordWidth = getPaint().measureText(word);
        if (wordWidth > availableWidth) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onPreDraw() {
        // Returning false from onPreDraw cancels the current draw pass, which lets a new size take
        // effect before anything is drawn.
        boolean superValue = super.onPreDraw();
        if (!superValue) {
            return superValue;
        }
        int availableHeight = getHeight()
                - getPaddingBottom() - getPaddingTop();
        if (availableHeight > 0) {
            if (getText() == null || getLayout() == null || getLayout().getHeight() <= availableHeight) {
                return superValue;
            }
            float textSize = getTextSize();
            // The size drops 3 px per pass only while it is above 20 px; e.g. 30 goes to 27, 24,
            // 21, then 18, and stops there.
            if (textSize > 20) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 3);
                superValue = false;
            }
        }
        return superValue;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The cache is cleared first so the new text's longest word is measured.
        cachedText = null;
        // getWidth is 0 before the first layout, and isTextTooWide then returns false.
        int measuredWidth = getWidth();
        if (isTextTooWide(measuredWidth)) {
            shrinkTextToFit(measuredWidth);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a width change can alter whether the longest word fits.
        if (w != oldw) {
            if (isTextTooWide(w)) {
                shrinkTextToFit(w);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Typefaces.clearCache();
        super.onDetachedFromWindow();
    }

    private String getLongestWord() {
        // Null text caches an empty string, which measures as zero width.
        if (getText() == null) {
            cachedText = "";
            return cachedText;
        }
        if (cachedText != null) {
            return cachedText;
        }

        // In single-line mode the whole text must fit on one line, so it is measured as one word.
        if (singleLine) {
            cachedText = getText().toString();
            return cachedText;
        }
        String longestWord = "";

        // Splits on single spaces only, and a tie keeps the earlier word; e.g. "ab cde fg" gives
        // "cde".
        for (String longerWord : this.getText().toString().split(" ")) {
            if (longerWord.length() > longestWord.length()) {
                longestWord = longerWord;
            }
        }

        TransformationMethod mTransformationMethod = getTransformationMethod();
        if (mTransformationMethod != null) {
            // The transformation is applied so the measured word matches the displayed form, for
            // example when the method changes case.
            longestWord = mTransformationMethod.getTransformation(longestWord, this).toString();
        }
        cachedText = longestWord;
        return cachedText;
    }
}
