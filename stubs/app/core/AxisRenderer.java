// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// The base of the value-axis renderers: the paints, and the label values of the axis.
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class AxisRenderer {
    protected final ViewPortHandler viewPortHandler;
    protected final ValueTransformer transformer;
    protected final AxisDescriptor axis;
    protected final Paint axisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint axisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint limitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected AxisRenderer(ViewPortHandler viewPortHandler, AxisDescriptor axis, ValueTransformer transformer) {
        this.viewPortHandler = viewPortHandler;
        this.axis = axis;
        this.transformer = transformer;
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    /** Fills the axis' label values for the range min..max. */
    protected void computeAxisValues(float min, float max) {
        axis.computeEntries(min, max);
    }

    public abstract void computeAxis(float min, float max);

    public abstract void renderAxisLabels(Canvas canvas);

    protected abstract void drawLabels(Canvas canvas, float pos, float[] positions, float offset);

    public abstract void renderAxisLine(Canvas canvas);

    public abstract void renderGridLines(Canvas canvas);

    public abstract void renderLimitLines(Canvas canvas);
}
