/*
 * Gives View calls one entry point that behaves the same way across Android versions. The static
 * block picks one ViewCompatImpl by SDK level, and each public static method forwards to that
 * instance. The implementations form a single inheritance chain from BaseImpl through Api7, Api9,
 * Api11, Api14, Api16, Api17, Api18 and Api19 up to Api21. Each level overrides only what its
 * platform adds and inherits the rest, so BaseImpl's fallbacks apply wherever no higher level
 * overrides them. These fallbacks are no-ops, fixed values and emulations.
 */
package app.core;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.WeakHashMap;

public class ViewCompat
{
    /**
     * Set once when the class loads and shared by every call.
     */
    static ViewCompatImpl IMPL;
    
    static {
        // Thresholds are checked from newest down and the first one met wins. There is no SDK 18
        // branch, so level 18 gets Api17Impl, and Api18Impl serves only as the parent of
        // Api19Impl.
        if (Build.VERSION.SDK_INT >= 21) {
            IMPL = (ViewCompatImpl)new Api21Impl();
        }
        else if (Build.VERSION.SDK_INT >= 19) {
            IMPL = (ViewCompatImpl)new Api19Impl();
        }
        else if (Build.VERSION.SDK_INT >= 17) {
            IMPL = (ViewCompatImpl)new Api17Impl();
        }
        else if (Build.VERSION.SDK_INT >= 16) {
            IMPL = (ViewCompatImpl)new Api16Impl();
        }
        else if (Build.VERSION.SDK_INT >= 14) {
            IMPL = (ViewCompatImpl)new Api14Impl();
        }
        else if (Build.VERSION.SDK_INT >= 11) {
            IMPL = (ViewCompatImpl)new Api11Impl();
        }
        else if (Build.VERSION.SDK_INT >= 9) {
            IMPL = (ViewCompatImpl)new Api9Impl();
        }
        else if (Build.VERSION.SDK_INT >= 7) {
            IMPL = (ViewCompatImpl)new Api7Impl();
        }
        else {
            IMPL = (ViewCompatImpl)new BaseImpl();
        }
    }
    
    public static boolean canScrollHorizontally(final View view, final int n) {
        return ViewCompat.IMPL.canScrollHorizontally(view, n);
    }
    
    public static boolean canScrollVertically(final View view, final int n) {
        return ViewCompat.IMPL.canScrollVertically(view, n);
    }
    
    public static void clearAnimation(final View view) {
        ViewCompat.IMPL.clearAnimation(view);
    }
    
    public static float getElevation(final View view) {
        return ViewCompat.IMPL.getElevation(view);
    }
    
    public static int getImportantForAccessibility(final View view) {
        return ViewCompat.IMPL.getImportantForAccessibility(view);
    }
    
    public static int getLayerType(final View view) {
        return ViewCompat.IMPL.getLayerType(view);
    }
    
    public static int getLayoutDirection(final View view) {
        return ViewCompat.IMPL.getLayoutDirection(view);
    }
    
    public static int getOverScrollMode(final View view) {
        return ViewCompat.IMPL.getOverScrollMode(view);
    }
    
    public static ViewParent getParentForAccessibility(final View view) {
        return ViewCompat.IMPL.getParentForAccessibility(view);
    }
    
    public static float getTranslationX(final View view) {
        return ViewCompat.IMPL.getTranslationX(view);
    }
    
    public static boolean hasOverlappingRendering(final View view) {
        return ViewCompat.IMPL.hasOverlappingRendering(view);
    }
    
    public static boolean hasTransientState(final View view) {
        return ViewCompat.IMPL.hasTransientState(view);
    }
    
    public static boolean isLaidOut(final View view) {
        return ViewCompat.IMPL.isLaidOut(view);
    }
    
    public static void postInvalidateOnAnimation(final View view) {
        ViewCompat.IMPL.postInvalidateOnAnimation(view);
    }
    
    public static void postOnAnimation(final View view, final Runnable runnable) {
        ViewCompat.IMPL.postOnAnimation(view, runnable);
    }
    
    public static void setAccessibilityDelegate(final View view, final AccessibilityDelegateHelper accessibilityDelegateHelper) {
        ViewCompat.IMPL.setAccessibilityDelegate(view, accessibilityDelegateHelper);
    }
    
    public static void setElevation(final View view, final float n) {
        ViewCompat.IMPL.setElevation(view, n);
    }
    
    public static void setHasTransientState(final View view, final boolean b) {
        ViewCompat.IMPL.setHasTransientState(view, b);
    }
    
    public static void setImportantForAccessibility(final View view, final int n) {
        ViewCompat.IMPL.setImportantForAccessibility(view, n);
    }
    
    public static void setLayerPaint(final View view, final int n, final Paint paint) {
        ViewCompat.IMPL.setLayerPaint(view, n, paint);
    }
    
    public static void setMotionEventSplittingEnabled(final ViewGroup viewGroup, final boolean b) {
        ViewCompat.IMPL.setMotionEventSplittingEnabled(viewGroup, b);
    }
    
    public static void setTranslationX(final View view, final float n) {
        ViewCompat.IMPL.setTranslationX(view, n);
    }
    
    public static void setTranslationY(final View view, final float n) {
        ViewCompat.IMPL.setTranslationY(view, n);
    }
    
    /**
     * Contract that every level fulfils; a new method here needs a BaseImpl implementation, since
     * every other level inherits from BaseImpl.
     */
    interface ViewCompatImpl
    {
        void clearAnimation(final View p0);
        
        boolean hasOverlappingRendering(final View p0);
        
        boolean hasTransientState(final View p0);
        
        boolean canScrollHorizontally(final View p0, final int p1);
        
        boolean canScrollVertically(final View p0, final int p1);
        
        float getElevation(final View p0);
        
        int getImportantForAccessibility(final View p0);
        
        int getLayerType(final View p0);
        
        int getLayoutDirection(final View p0);
        
        int getOverScrollMode(final View p0);
        
        ViewParent getParentForAccessibility(final View p0);
        
        float getTranslationX(final View p0);
        
        boolean isLaidOut(final View p0);
        
        void postInvalidateOnAnimation(final View p0);
        
        void postOnAnimation(final View p0, final Runnable p1);
        
        void setAccessibilityDelegate(final View p0, final AccessibilityDelegateHelper p1);
        
        void setElevation(final View p0, final float p1);
        
        void setHasTransientState(final View p0, final boolean p1);
        
        void setImportantForAccessibility(final View p0, final int p1);
        
        void setLayerPaint(final View p0, final int p1, final Paint p2);
        
        void setMotionEventSplittingEnabled(final ViewGroup p0, final boolean p1);
        
        void setTranslationX(final View p0, final float p1);
        
        void setTranslationY(final View p0, final float p1);
    }
    
    static class Api11Impl extends Api9Impl
    {
        /**
         * Used by BaseImpl.postOnAnimation, which levels 11 and 14 still inherit; it replaces the
         * fixed 10 ms of lower levels.
         */
        @Override
        long getFrameDelay() {
            return ViewPropertiesCompat.getFrameDelay();
        }
        
        /**
         * From SDK 11 the layer type and layer paint go through ViewPropertiesCompat; below that
         * getLayerType gives 0 and setLayerPaint does nothing.
         */
        @Override
        public int getLayerType(final View view) {
            return ViewPropertiesCompat.getLayerType(view);
        }
        
        @Override
        public float getTranslationX(final View view) {
            return view.getTranslationX();
        }
        
        @Override
        public void setElevation(final View view, final float n) {
            // Api21Impl does not override setElevation, so this runtime check applies elevation on
            // SDK 21 and above; on lower levels the call is ignored.
            if (Build.VERSION.SDK_INT >= 21) {
                view.setElevation(n);
            }
        }
        
        @Override
        public void setHasTransientState(final View view, final boolean b) {
            // Only SDK 16 and above apply transient state; Api21Impl overrides hasTransientState
            // but not this setter.
            if (Build.VERSION.SDK_INT >= 16) {
                view.setHasTransientState(b);
            }
        }
        
        @Override
        public void setLayerPaint(final View view, final int n, final Paint paint) {
            ViewPropertiesCompat.setLayerType(view, n, paint);
        }
        
        @Override
        public void setTranslationX(final View view, final float n) {
            view.setTranslationX(n);
        }
    }
    
    static class Api14Impl extends Api11Impl
    {
        static boolean sEnabled;
        
        static {
            Api14Impl.sEnabled = false;
        }
        
        /**
         * From SDK 14 scroll checks go through ViewScrollCompat for any view, not only for
         * ValueSource views.
         */
        @Override
        public boolean canScrollHorizontally(final View view, final int n) {
            return ViewScrollCompat.canScrollHorizontally(view, n);
        }
        
        @Override
        public boolean canScrollVertically(final View view, final int n) {
            return ViewScrollCompat.canScrollVertically(view, n);
        }
        
        @Override
        public void setAccessibilityDelegate(final View view, final AccessibilityDelegateHelper accessibilityDelegateHelper) {
            // A null helper clears the delegate; otherwise the platform delegate wrapped by the
            // helper is installed.
            ViewScrollCompat.setAccessibilityDelegate(view, (accessibilityDelegateHelper == null) ? null : accessibilityDelegateHelper.getDelegate());
        }
    }
    
    /**
     * From SDK 16 the accessibility queries, overlapping rendering and animation-frame posting go
     * through ViewAccessibilityCompat instead of BaseImpl's emulations.
     */
    static class Api16Impl extends Api14Impl
    {
        @Override
        public int getImportantForAccessibility(final View view) {
            return ViewAccessibilityCompat.getImportantForAccessibility(view);
        }
        
        @Override
        public ViewParent getParentForAccessibility(final View view) {
            return ViewAccessibilityCompat.getParentForAccessibility(view);
        }
        
        @Override
        public boolean hasOverlappingRendering(final View view) {
            return ViewAccessibilityCompat.hasOverlappingRendering(view);
        }
        
        @Override
        public boolean isLaidOut(final View view) {
            // On SDK 19 and above this asks the view; on levels 16 and 17 it falls through to
            // BaseImpl, which always reports false.
            return Build.VERSION.SDK_INT >= 19 ? view.isLaidOut() : super.isLaidOut(view);
        }
        
        @Override
        public void postInvalidateOnAnimation(final View view) {
            ViewAccessibilityCompat.postInvalidateOnAnimation(view);
        }
        
        @Override
        public void postOnAnimation(final View view, final Runnable runnable) {
            ViewAccessibilityCompat.postOnAnimation(view, runnable);
        }
        
        @Override
        public void setImportantForAccessibility(final View view, int n) {
            // Value 4 is not supported before API 19, fall back to 2
            if (n == 4) {
                n = 2;
            }
            ViewAccessibilityCompat.setImportantForAccessibility(view, n);
        }
    }
    
    static class Api17Impl extends Api16Impl
    {
        /**
         * Layout direction comes from the view from SDK 17; below that BaseImpl reports 0.
         */
        @Override
        public int getLayoutDirection(final View view) {
            return ViewLayoutCompat.getLayoutDirection(view);
        }
    }
    
    /**
     * Adds nothing of its own; it exists as the parent of Api19Impl.
     */
    static class Api18Impl extends Api17Impl
    {
    }
    
    static class Api19Impl extends Api18Impl
    {
        /**
         * Passes every value through unchanged, including 4, replacing the mapping Api16Impl
         * applies.
         */
        @Override
        public void setImportantForAccessibility(final View view, final int n) {
            ViewAccessibilityCompat.setImportantForAccessibility(view, n);
        }
    }
    
    /**
     * Sends clearAnimation, elevation reads, transient-state reads and vertical translation
     * through ViewApi21Compat, and inherits every other call from the lower levels.
     */
    static class Api21Impl extends Api19Impl
    {
        @Override
        public void clearAnimation(final View view) {
            ViewApi21Compat.clearAnimation(view);
        }
        
        @Override
        public float getElevation(final View view) {
            return ViewApi21Compat.getElevation(view);
        }
        
        @Override
        public boolean hasTransientState(final View view) {
            return ViewApi21Compat.hasTransientState(view);
        }
        
        @Override
        public void setTranslationY(final View view, final float n) {
            ViewApi21Compat.setTranslationY(view, n);
        }
    }
    
    static class Api7Impl extends BaseImpl
    {
        /**
         * Calls the ViewGroup method directly; on BaseImpl the call does nothing.
         */
        @Override
        public void setMotionEventSplittingEnabled(final ViewGroup viewGroup, final boolean b) {
            viewGroup.setMotionEventSplittingEnabled(b);
        }
    }
    
    static class Api9Impl extends Api7Impl
    {
        /**
         * From SDK 9 the view's real over-scroll mode replaces BaseImpl's fixed value.
         */
        @Override
        public int getOverScrollMode(final View view) {
            return OverScrollCompat.getOverScrollMode(view);
        }
    }
    
    static class BaseImpl implements ViewCompatImpl
    {
        WeakHashMap<View, Object> viewTags;
        
        BaseImpl() {
            this.viewTags = null;
        }
        
        /**
         * Example: range 100 and extent 40 give a span of 60. At offset 0 a negative direction
         * gives false and a positive one gives true. At offset 59 the forward test 59 < 59 fails.
         * A span of 0 means nothing can scroll.
         */
        private boolean canScrollPagerHorizontally(final ValueSource valueSource, final int n) {
            final int offset = valueSource.getHorizontalOffset();
            final int n2 = valueSource.getHorizontalRange() - valueSource.getHorizontalExtent();
            return n2 != 0 && (n < 0 ? offset > 0 : offset < n2 - 1);
        }
        
        private boolean canScrollPagerVertically(final ValueSource valueSource, final int n) {
            final int offset = valueSource.getVerticalOffset();
            final int n2 = valueSource.getVerticalRange() - valueSource.getVerticalExtent();
            return n2 != 0 && (n < 0 ? offset > 0 : offset < n2 - 1);
        }
        
        @Override
        public void clearAnimation(final View view) {
        }
        
        @Override
        public boolean canScrollHorizontally(final View view, final int n) {
            // Below SDK 14 only views that implement ValueSource can answer; any other view
            // reports false.
            return view instanceof ValueSource && this.canScrollPagerHorizontally((ValueSource)view, n);
        }
        
        @Override
        public boolean canScrollVertically(final View view, final int n) {
            return view instanceof ValueSource && this.canScrollPagerVertically((ValueSource)view, n);
        }
        
        @Override
        public float getElevation(final View view) {
            return 0.0f;
        }
        
        @Override
        public int getImportantForAccessibility(final View view) {
            return 0;
        }
        
        @Override
        public int getLayerType(final View view) {
            return 0;
        }
        
        @Override
        public int getLayoutDirection(final View view) {
            return 0;
        }
        
        @Override
        public int getOverScrollMode(final View view) {
            // 2 is View.OVER_SCROLL_NEVER.
            return 2;
        }
        
        @Override
        public ViewParent getParentForAccessibility(final View view) {
            // Falls back to the ordinary view parent.
            return view.getParent();
        }
        
        @Override
        public float getTranslationX(final View view) {
            return 0.0f;
        }
        
        @Override
        public boolean hasOverlappingRendering(final View view) {
            // Assumes overlapping rendering when the platform cannot be asked.
            return true;
        }
        
        @Override
        public boolean hasTransientState(final View view) {
            // Only views that implement TransientStateView can report transient state at this
            // level.
            return view instanceof TransientStateView && ((TransientStateView)view).hasTransientState();
        }
        
        @Override
        public boolean isLaidOut(final View view) {
            return false;
        }
        
        @Override
        public void postInvalidateOnAnimation(final View view) {
            // Without animation-frame scheduling the view is invalidated at once.
            view.invalidate();
        }
        
        @Override
        public void postOnAnimation(final View view, final Runnable runnable) {
            // Imitates posting on the next animation frame with a plain delay taken from
            // getFrameDelay.
            view.postDelayed(runnable, this.getFrameDelay());
        }
        
        @Override
        public void setAccessibilityDelegate(final View view, final AccessibilityDelegateHelper accessibilityDelegateHelper) {
        }
        
        @Override
        public void setElevation(final View view, final float n) {
        }
        
        @Override
        public void setHasTransientState(final View view, final boolean b) {
        }
        
        @Override
        public void setImportantForAccessibility(final View view, final int n) {
        }
        
        @Override
        public void setLayerPaint(final View view, final int n, final Paint paint) {
        }
        
        @Override
        public void setMotionEventSplittingEnabled(final ViewGroup viewGroup, final boolean b) {
        }
        
        @Override
        public void setTranslationX(final View view, final float n) {
        }
        
        @Override
        public void setTranslationY(final View view, final float n) {
        }
        
        /**
         * Fixed 10 ms delay for postOnAnimation below SDK 11; Api11Impl replaces it.
         */
        long getFrameDelay() {
            return 10L;
        }
    }
}
