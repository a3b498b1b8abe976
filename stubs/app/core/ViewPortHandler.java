// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// The chart's drawing area inside the view, and its zoom.
package app.core;

import android.graphics.RectF;

public final class ViewPortHandler {
    public final RectF contentRect = new RectF();
    /** Same as contentRect.right. */
    public float contentRight;
    public float scaleX = 1f;
    public float minScaleX = 1f;
    /** Horizontal zoom under which the value labels may be drawn. */
    public float density = 1f;
    float chartWidth;
    float chartHeight;

    /** Sets the view size and the offsets of the content area from its edges. */
    public void setContent(float width, float height, float left, float top, float right, float bottom) {
        chartWidth = width;
        chartHeight = height;
        contentRect.set(left, top, width - right, height - bottom);
        contentRight = contentRect.right;
    }
}
