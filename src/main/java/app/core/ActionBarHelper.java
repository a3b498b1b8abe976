/*
 * Sets the action bar's up indicator and home content description, and reads the theme's default
 * up indicator. The first call builds a holder that either finds the two ActionBar setters by
 * reflection or, if they are missing, finds the ImageView next to the home view. The holder comes
 * back as an Object and must be passed back as previous on later calls, so the lookup runs only
 * once. Exceptions from the reflected calls are caught and ignored, which leaves the bar as it
 * was.
 */
package app.core;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Method;

class ActionBarHelper {

    /**
     * A one-attribute array for obtainStyledAttributes; getThemeUpIndicator reads its index 0.
     */
    private static final int[] HOME_AS_UP_ATTRS = { android.R.attr.homeAsUpIndicator };

    /**
     * previous must be null or a value returned by one of these methods, or the cast fails. With
     * reflection, the drawable and the description are both set; otherwise only the drawable is
     * set, and only if the fallback ImageView was found.
     */
    public static Object setActionBarUpIndicator(Object previous, Activity activity, Drawable upDrawable, int contentDescRes) {
        HomeIndicatorHolder holder;
        
        if (previous == null) holder = new HomeIndicatorHolder(activity);
        else {
            holder = (HomeIndicatorHolder) previous;
        }

        if (holder.setHomeAsUpIndicatorMethod != null) {
            // The ActionBar methods are available, call them via reflection
            try {
                ActionBar actionBar = activity.getActionBar();
                holder.setHomeAsUpIndicatorMethod.invoke(actionBar, upDrawable);
                holder.setHomeActionContentDescriptionMethod.invoke(actionBar, contentDescRes);
            }
            catch (Exception e) {}
        } else {
            // The methods are not available - use the ImageView found in the layout
            if (holder.homeImageView != null) {
                holder.homeImageView.setImageDrawable(upDrawable);
            }
        }

        return holder;
    }

    public static Object setActionBarDescription(Object previous, Activity activity, int contentDescRes) {
        HomeIndicatorHolder holder;
        
        if (previous == null) holder = new HomeIndicatorHolder(activity);
        else {
            holder = (HomeIndicatorHolder) previous;
        }

        // In the fallback layout case nothing is changed, because the ImageView path carries no
        // description.
        if (holder.setHomeAsUpIndicatorMethod != null) {
            try {
                ActionBar actionBar = activity.getActionBar();
                holder.setHomeActionContentDescriptionMethod.invoke(actionBar, contentDescRes);

                // On API 19 and below the subtitle is set again to its current value, so its text
                // stays the same.
                if (Build.VERSION.SDK_INT <= 19) {
                    actionBar.setSubtitle(actionBar.getSubtitle());
                }
            }
            catch (Exception e) {}
        }

        return holder;
    }

    /**
     * Returns the theme's homeAsUpIndicator drawable, or null if the theme leaves it undefined;
     * the TypedArray is recycled once it has been read.
     */
    public static Drawable getThemeUpIndicator(Activity activity) {
        final TypedArray a = activity.obtainStyledAttributes(HOME_AS_UP_ATTRS);
        Drawable result = a.getDrawable(0);
        a.recycle();
        return result;
    }

    /**
     * Holds either the two reflected methods or the fallback ImageView; the constructor fills only
     * one of these paths.
     */
    private static class HomeIndicatorHolder {
        public ImageView homeImageView;
        public Method setHomeAsUpIndicatorMethod, setHomeActionContentDescriptionMethod;

        HomeIndicatorHolder(Activity activity) {
            try {
                setHomeAsUpIndicatorMethod = ActionBar.class.getDeclaredMethod("setHomeAsUpIndicator", Drawable.class);
                setHomeActionContentDescriptionMethod = ActionBar.class.getDeclaredMethod("setHomeActionContentDescription", Integer.TYPE);
                // If we got the methods we won't need the ImageView
                return;
            }
            catch (NoSuchMethodException e) {}

            // Otherwise reference the up ImageView from the layout

            View home = activity.findViewById(android.R.id.home);
            if (home == null) {
                // Unknown action bar configuration
                return;
            }

            ViewGroup parent = (ViewGroup) home.getParent();
            int childCount = parent.getChildCount();
            // The fallback expects the home view and the up image to be the only two children of
            // their parent; any other child count leaves homeImageView null.
            if (childCount != 2) {
                // Unknown action bar configuration
                return;
            }

            View first = parent.getChildAt(0);
            View second = parent.getChildAt(1);
            // The child that is not the home view is taken as the up indicator, and it is kept
            // only if it is an ImageView.
            View up = first.getId() == android.R.id.home ? second : first;

            if (up instanceof ImageView) {
                homeImageView = (ImageView) up;
            }
        }
    }

}
