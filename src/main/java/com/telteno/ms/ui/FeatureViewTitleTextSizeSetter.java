package com.telteno.ms.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

import java.util.EnumMap;

/*
 * Helper class for styling the titles of feature views.
 * 
 * Fit the text in titles so that the text can be fully drawn in the allocated space
 * using the same font size.
 * 
 * The longest word within each list of titles is chosen as the reference text.
 */
class FeatureViewTitleTextSizeSetter 
{
    /**
     * One fitted size is cached per style. STATUS and FEATURE are both measured against
     * featureNameIds, because only MORE_MENU selects the other list.
     */
    private enum TitleStyle 
    { 
        STATUS,
        FEATURE,
        MORE_MENU
    };
    
    private static int minTextSize;
    private static int paddingPx;
    /**
     * A missing or 0 entry means "not fitted yet". clearCache empties the map so that every style
     * is measured again.
     */
    private static EnumMap<TitleStyle, Float> cachedSizes = new EnumMap<TitleStyle, Float>(TitleStyle.class);
    private static final int[] featureNameIds = new int[] {
        R.string.FEATURE_ANTI_VIRUS,
        R.string.FEATURE_ANTI_THEFT,
        R.string.APPLICATION_PRIVACY_FEATURE_NAME,
        R.string.FEATURE_SAFE_BROWSING,
        R.string.FEATURE_PARENTAL_CONTROL,
        R.string.FEATURE_CALL_BLOCKER,
        R.string.UPGRADE_TITLE
    };
    private static final int[] moreMenuNameIds = new int[] {
        R.string.SUBSCRIPTION,
        R.string.CAROUSEL_LEARN_MORE_LABEL,
        R.string.UPDATES
    };
    
    private static int baseTextSize = 16;
  
    
    private static void applyTitleSize(final TitleStyle style, final TextView textView)
    {
        // A cached 0 counts as missing, so the size is fitted again instead of being applied.
        if (cachedSizes.get(style) == null || cachedSizes.get(style) == 0.0f) 
        {
            final Context context = textView.getContext();
            // Both values scale with ydpi / 160 and are static, so the most recent context sets
            // them for every fit. At 320 ydpi, padding 16 becomes 32 px and base 16 becomes a 32
            // px minimum.
            paddingPx = Math.round(16 * (context.getResources().getDisplayMetrics().ydpi / 160));
            minTextSize = Math.round(baseTextSize * (context.getResources().getDisplayMetrics().ydpi / 160));
            final String longestWord;
            
            if (TitleStyle.MORE_MENU == style) 
            {
                longestWord = findLongestWord(textView.getContext(), moreMenuNameIds);
            } 
            else 
            {
                longestWord = findLongestWord(textView.getContext(), featureNameIds);
            }

            // A measured width of 0 means layout has not happened yet, so fitting waits for the
            // first global layout pass.
            if (textView.getMeasuredWidth() == 0) 
            {
                ViewTreeObserver viewTreeObserver = textView.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
                {
                    @Override
                    public void onGlobalLayout() 
                    {
                        // The listener is removed on its first call, so it fits the text only once
                        // per registration.
                        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        float textSize = textView.getTextSize();
                        textSize = fitTextSize(textSize, textView.getMeasuredWidth(), longestWord, textView.getTypeface());
                        // The size is cached only after measurement. Until then a repeated call
                        // for the same style finds no entry and registers another listener.
                        cachedSizes.put(style, textSize);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                });
            } 
            else 
            {
                
                float textSize = fitTextSize(textView.getTextSize(), textView.getMeasuredWidth(), longestWord, textView.getTypeface()); 
                cachedSizes.put(style, textSize);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
        else 
        {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cachedSizes.get(style));
        }
    }

    /**
     * Clears cached font size data.
     */
    public static void clearCache() 
    {
        cachedSizes.clear();
    }
    
    public static void applyStatusStyle(TextView textView) 
    {
        applyTitleSize(TitleStyle.STATUS, textView);
    }
    
    public static void applyFeatureStyle(TextView textView) 
    {
        applyTitleSize(TitleStyle.FEATURE, textView);
    }
    
    /**
     * Finds the maximum font size that will allow the given text to be fitted into the given width.
     * 
     * @param textSize the default font size
     * @param width total width allocated
     * @param text text that determines the size to be applied
     * @return the fitted font size, never below the minimum size
     */
    private static float fitTextSize(float textSize, float width, String text, Typeface typeFace) 
    {
        // Measurement always uses the bold variant of the view's typeface, whatever the view
        // currently draws.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.create(typeFace, Typeface.BOLD));
        float textWidth = paint.measureText(text);
        // The size drops 1 px per step. It stops at minTextSize even if the text is still too
        // wide, and a start size already at or below the minimum is returned unchanged. With width
        // 300 and padding 32, the text must measure under 268 px. A width of exactly 268 still
        // shrinks because the test is >=.
        while (textSize > minTextSize && textWidth >= (width - paddingPx)) 
        {
            --textSize;
            paint.setTextSize(textSize);
            textWidth = paint.measureText(text);
        }
        return textSize;
    }
    
    /**
     * Finds the longest word in the given list of string resources.
     *  
     * @param ids list of string resources
     * @return longest word in the given list
     */
    private static String findLongestWord(final Context context, final int[] ids) 
    {
        // Words are split on single spaces only and compared by character count, not drawn width.
        // On a tie the first word found is kept, and an empty id list yields "".
        String longestWord = "";
        
        for (final int id : ids) 
        {
            final String text = context.getString(id);
            final String words[] = text.split(" ");
            
            for (final String word : words) 
            {
                if (word.length() > longestWord.length()) 
                {
                    longestWord = word;
                }
            }
        }
        
        return longestWord;
        
    }
}
