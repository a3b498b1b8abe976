/*
 * Draws the horizontal axis of a chart on a Canvas. computeAxis settles the value range, taking it
 * from the content area's edges when zoomed in, and passes it to computeAxisValues. The render
 * methods then read the axis settings and use the transformer to turn values into pixels for
 * labels, the axis line, grid lines and limit lines. Position LEFT is treated as the top edge and
 * any other position as the bottom.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

public final class XAxisRenderer extends AxisRenderer {

    public XAxisRenderer(ViewPortHandler viewBounds, AxisDescriptor axis, ValueTransformer transformer) {
        super(viewBounds, axis,transformer);
        limitLinePaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public final void computeAxis(float min, float max) {
        // Content 10 px tall or less keeps the given min and max.
        if (viewPortHandler.contentRect.height() > 10.0F) {
            // For example scaleX 2 with minScaleX 1 counts as zoomed in, while scaleX 1 with
            // minScaleX 1 does not.
            boolean fullyZoomedOut = !(viewPortHandler.scaleX > viewPortHandler.minScaleX) && !(viewPortHandler.minScaleX > 1.0F);
            // when zoomed in, the visible range is taken from the edges of the content area
            if (!fullyZoomedOut) {
                PointD valuesPoint1 = transformer.getValuesByTouchPoint(viewPortHandler.contentRect.left,viewPortHandler.contentRect.top);
                PointD valuesPoint2 = transformer.getValuesByTouchPoint(viewPortHandler.contentRect.right,viewPortHandler.contentRect.top);
                min = (float)valuesPoint1.x;
                max = (float)valuesPoint2.x;
            }
        }

        computeAxisValues(min, max);
    }

    @Override
    public final void renderAxisLabels(Canvas canvas) {

        if (!axis.enabled || !axis.drawLabels) {
            return;
        }

        // Interleaved x,y pairs with only x filled, so 3 entries give 6 floats: e0,0,e1,0,e2,0.
        float[] positions = new float[axis.entryCount * 2];

        for (int i = 0; i < positions.length; i += 2) {

            positions[i] = axis.entries[i / 2];
        }

        // Converted in place; only the x pixel of each pair is used afterwards.
        transformer.pointValuesToPixel(positions);

        axisLabelPaint.setTypeface(null);
        axisLabelPaint.setTextSize(axis.getTextSize());
        axisLabelPaint.setColor(axis.textColor);
        axisLabelPaint.setTextAlign(Paint.Align.CENTER);

        float yoffset = TextUtil.convertDpToPixel(2.5F);

        float textHeight = TextUtil.calcTextHeight(axisLabelPaint, "Q");

        float baseY = 0.f;

        // Above the top edge the baseline sits yoffset above it; below the bottom edge it also
        // drops one text height, since drawText places text above its baseline.
        if (axis.position == AxisDescriptor.AxisPosition.LEFT) {
            baseY = viewPortHandler.contentRect.top - yoffset;
        } else {
            baseY = viewPortHandler.contentRect.bottom + textHeight + yoffset;
        }

        drawLabels(canvas, baseY, positions, axis.getLabelRotationAngle());
    }

    @Override
    protected final void drawLabels(Canvas canvas, float pos, float[] positions, float labelRotationAngleDegrees) {

        axisLabelPaint.setTypeface(null);
        axisLabelPaint.setTextSize(axis.getTextSize());
        axisLabelPaint.setColor(axis.textColor);

        for (int i = 0; i < axis.entryCount; i++) {

            String label = axis.getFormattedLabel(i);

            // Unless forceLastLabel is set the last entry is never drawn, so 5 entries draw labels
            // 0 to 3.
            if (!axis.forceLastLabel && i >=  axis.entryCount - 1)
                return;

            canvas.save();
            // Rotation is around each label's anchor, and save/restore keeps it from carrying over
            // to the next label.
            canvas.rotate(labelRotationAngleDegrees, positions[i * 2], pos);
            canvas.drawText(label,
                    positions[i * 2],
                    pos,
                    axisLabelPaint);
            canvas.restore();
        }
    }

    @Override
    public final void renderAxisLine(Canvas canvas) {
        if (!axis.enabled || !axis.drawAxisLine) {
            return;
        }

        axisLinePaint.setColor(axis.axisLineColor);
        axisLinePaint.setStrokeWidth(axis.axisLineWidth);

        if (axis.position == AxisDescriptor.AxisPosition.LEFT) {
            canvas.drawLine(viewPortHandler.contentRect.left , viewPortHandler.contentRect.top,viewPortHandler.contentRect.right, viewPortHandler.contentRect.top,axisLinePaint);
        } else {
            canvas.drawLine(viewPortHandler.contentRect.left ,viewPortHandler.contentRect.bottom,viewPortHandler.contentRect.right,viewPortHandler.contentRect.bottom, axisLinePaint);
        }
    }

    @Override
    public final void renderGridLines(Canvas canvas) {

        if (!axis.drawGridLines || !axis.enabled)
            return;

        float[] position = new float[2];

        gridPaint.setColor(axis.gridColor);
        gridPaint.setStrokeWidth(axis.gridWidth);

        for (int i = 0; i < axis.entryCount; i++) {

            // x is reloaded from the entry each pass, so earlier transforms do not carry over; the
            // y slot is unused.
            position[0] = axis.entries[i];
            transformer.pointValuesToPixel(position);

            canvas.drawLine(position[0], viewPortHandler.contentRect.top, position[0], viewPortHandler.contentRect.bottom, gridPaint);
        }

    }

    @Override
    public final void renderLimitLines(Canvas canvas) {

        List limitLines = axis.limitLines;
        if (limitLines == null || limitLines.size() <= 0)
            return;

        float[] position = new float[4];
        Path limitLinePath = new Path();

        for (int i = 0; i < limitLines.size(); i++) {

            limitLines.get(i);

            position[0] = 0;
            position[2] = 0;

            transformer.pointValuesToPixel(position);

            // The transformed y values are replaced so each path spans the full content height.
            position[1] = viewPortHandler.contentRect.top;
            position[3] = viewPortHandler.contentRect.bottom;

            limitLinePath.moveTo(position[0], position[1]);
            limitLinePath.lineTo(position[2], position[3]);

            limitLinePaint.setStyle(Paint.Style.STROKE);
            limitLinePaint.setColor(0);
            limitLinePaint.setPathEffect(null);
            limitLinePaint.setStrokeWidth(0);

            canvas.drawPath(limitLinePath, limitLinePaint);

            // Reset so the next path holds only its own segment and earlier ones are not drawn
            // again.
            limitLinePath.reset();
        }
    }
}
