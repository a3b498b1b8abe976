/*
 * Draws its image squeezed into a horizontal fraction of its width, given by a level from 0 to
 * 10000. Level changes are animated through AnimationHandler, which steps previousLevel toward
 * targetLevel and recomputes clipRect. onLayout keeps clipRect matched to the view size, and
 * onDraw draws the drawable into it.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RevealImageView extends ImageView {
    AnimationHandler animHandler;
    int previousLevel;
    Rect clipRect;
    int step;
    int targetLevel;

    public RevealImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize();
    }

    public RevealImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public RevealImageView(Context context) {
        super(context);
        this.initialize();
    }

    private void initialize() {
        this.clipRect = new Rect(0, 0, 0, 0);
        this.previousLevel = 0;
        this.targetLevel = 0;
        this.animHandler = new AnimationHandler(this);
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.clipRect.left = 0;
        // The width times the level, divided by 10000; for example, a view 300 pixels wide at
        // level 5000 gets a right edge of 150.
        this.clipRect.right = (right - left) * this.previousLevel / 10000;
        this.clipRect.top = 0;
        this.clipRect.bottom = bottom - top;
    }

    /**
     * Starts from the previous target, not from any level reached mid-animation, and moves a tenth
     * of the distance per step; 0 to 5000 gives a step of 500. Pending messages are removed first,
     * so only one animation chain runs.
     */
    final void animateTo(int newTarget) {
        this.previousLevel = this.targetLevel;
        this.targetLevel = newTarget;
        this.step = (this.targetLevel - this.previousLevel) / 10;
        this.animHandler.removeMessages(42);
        this.animHandler.sendEmptyMessage(42);
    }

    public void onDraw(Canvas canvas) {
    	Drawable image = getDrawable();
        // The drawable's bounds are set to clipRect, so its drawn width follows the level.
        image.setBounds(this.clipRect);
        image.draw(canvas);
    }
}
