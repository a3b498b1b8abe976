// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// The base of the category-axis renderers: the paints and the range of indexes drawn.
package app.core;

import android.graphics.Paint;

public abstract class AxisRendererBase {
    protected final ViewPortHandler viewBounds;
    protected final ValueTransformer transformer;
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint limitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** First and last category index to draw. */
    protected int minIndex;
    protected int maxIndex;

    protected AxisRendererBase(ViewPortHandler viewBounds, ValueTransformer transformer) {
        this.viewBounds = viewBounds;
        this.transformer = transformer;
        gridPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStyle(Paint.Style.STROKE);
    }

    /** Sets the category indexes to draw. */
    public final void setIndexRange(int min, int max) {
        minIndex = min;
        maxIndex = max;
    }
}
