/*
 * Lets subclasses supply a fixed offset: drawAt draws the layout at a given point shifted by
 * offsetX and offsetY. It then reverses the canvas translation so later drawing is not moved.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

public abstract class OffsetRelativeLayout extends RelativeLayout {

    public final void drawAt(Canvas canvas, float f, float f2) {
        float i = f + offsetX();
        float i2 = f2 + offsetY();
        canvas.translate(i, i2);
        draw(canvas);
        canvas.translate(-i, -i2);
    }

    public abstract int offsetX();

    public abstract int offsetY();

    protected OffsetRelativeLayout(Context context) {
        super(context);
    }
}
