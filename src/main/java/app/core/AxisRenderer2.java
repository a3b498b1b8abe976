/*
 * Draws a chart's horizontal axis as set up in the DividerDecoration held in axis: label text, the
 * axis line along the top and/or bottom content edge, and vertical grid lines. updateLabels must
 * run before drawLabels, because it stores the label list and the measured offsets that label
 * placement reads. The label and grid loops step from minIndex to maxIndex by rowSpan and turn
 * each index into a pixel x through the transformer. They draw only where that x lies inside the
 * content rectangle. The public draw methods set the shared paint fields they use before drawing.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

/**
 * Renders the horizontal axis of a chart
 */
public class AxisRenderer2 extends AxisRendererBase {

    /**
     * Axis settings shared by every method; updateLabels writes startOffset, endOffset and entries
     * here, and the draw methods read them back.
     */
    protected DividerDecoration axis;


    public AxisRenderer2(ViewPortHandler viewPortHandler, DividerDecoration xAxis,
                         ValueTransformer trans) {
        super(viewPortHandler, trans);

        this.axis = xAxis;

        labelPaint.setColor(Color.BLACK);
        // Centered alignment makes the x passed to drawText the midpoint of each label.
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TextUtil.convertDpToPixel(10f));
    }

    /**
     * startOffset is the width of round(columnCount + range) 'h' characters, for example 2 + 3.4 gives
     * "hhhhh". endOffset is the height of "Q", used as the label height.
     */
    public void updateLabels(float range, List<String> xAxisValues) {
        // Typeface and size match those set in drawLabels, so the measured offsets agree with the
        // text later drawn; a length of zero or less leaves the buffer empty.
        labelPaint.setTypeface(null);
        labelPaint.setTextSize(axis.labelTextSize());

        StringBuffer buffer = new StringBuffer();
        int length = Math.round(axis.columnCount + range);
        for (int i = 0; i < length; i++) {
            buffer.append("h");
        }
        axis.startOffset = TextUtil.calcTextWidth(labelPaint, buffer.toString());
        axis.endOffset = TextUtil.calcTextHeight(labelPaint, "Q");
        axis.entries = xAxisValues;
    }

    public void drawLabels(Canvas c) {
        if (!axis.enabled || !axis.drawLabels)
            return;

        // A 4dp spacing in pixels, kept between the label baseline and the content edge.
        final float labelheight = TextUtil.convertDpToPixel(4.f);

        labelPaint.setTypeface(null);
        labelPaint.setTextSize(axis.labelTextSize());
        labelPaint.setColor(axis.labelColor);

        // The y passed down is the text baseline. Below the content, endOffset (the label height)
        // is added so the glyphs clear the edge: bottom 500, endOffset 12 and spacing 4 give 500 +
        // 12 + 6 = 518. Above it, the baseline sits just over the top edge with no height added.
        if (axis.placement == DividerDecoration.Placement.TOP) {
            drawLabelsAt(c, viewBounds.contentRect.top - labelheight);
        } else if (axis.placement == DividerDecoration.Placement.BOTTOM) {
            drawLabelsAt(c, viewBounds.contentRect.bottom + axis.endOffset + labelheight * 1.5f);
        } else if (axis.placement == DividerDecoration.Placement.BOTTOM_INSIDE) {
            drawLabelsAt(c, viewBounds.contentRect.bottom - labelheight);
        } else if (axis.placement == DividerDecoration.Placement.TOP_INSIDE) {
            drawLabelsAt(c, viewBounds.contentRect.top + labelheight + axis.endOffset);
        } else { // BOTH SIDED
            drawLabelsAt(c, viewBounds.contentRect.top - labelheight);
            drawLabelsAt(c, viewBounds.contentRect.bottom + axis.endOffset + labelheight * 1.6f);
        }
    }

    public void drawAxisLine(Canvas c) {

        if (!axis.drawAxisLine || !axis.enabled)
            return;

        axisPaint.setColor(axis.axisColor);
        axisPaint.setStrokeWidth(axis.axisLineWidth);


        if (axis.placement == DividerDecoration.Placement.TOP ||
                axis.placement == DividerDecoration.Placement.TOP_INSIDE ||
                axis.placement == DividerDecoration.Placement.BOTH_SIDED) {
            c.drawLine(viewBounds.contentRect.left, viewBounds.contentRect.top, viewBounds.contentRect.right, viewBounds.contentRect.top,
                    axisPaint);
        }

        if (axis.placement == DividerDecoration.Placement.BOTTOM ||
                axis.placement == DividerDecoration.Placement.BOTTOM_INSIDE ||
                axis.placement == DividerDecoration.Placement.BOTH_SIDED) {
            c.drawLine(viewBounds.contentRect.left, viewBounds.contentRect.bottom, viewBounds.contentRect.right, viewBounds.contentRect.bottom,
                    axisPaint);
        }

    }

    /**
     * Only positions[0] is read after pointValuesToPixel converts the pair.
     */
    protected void drawLabelsAt(Canvas c, float positionY) {
        float[] positions = new float[]{0f, 0f};
        for (int i = minIndex; i <= maxIndex; i += axis.rowSpan) {
            positions[0] = i;


            transformer.pointValuesToPixel(positions);

            // The right-edge test truncates x to two decimals first, so a label overshooting by
            // under 0.01 pixel still draws: x 300.004 becomes 300.00 and passes against a right
            // edge of 300.
            if (viewBounds.contentRect.left <= positions[0]
                    && viewBounds.contentRect.right >= (int) (positions[0] * 100.f) / 100.f) {
                // Each stepped index must lie within entries, since it is read directly.
                drawLabel(c, axis.entries.get(i), positions[0], positionY);
            }
        }

    }

    protected final void drawLabel(Canvas c, String formattedLabel, float x, float y) {
        c.drawText(formattedLabel, x, y, labelPaint);
    }

    public void drawGridLines(Canvas c) {
        if (!axis.enabled || !axis.drawGridLines)
            return;

        float[] position = new float[]{0f, 0f};

        gridPaint.setColor(axis.gridColor);
        gridPaint.setStrokeWidth(axis.gridLineWidth);
        gridPaint.setPathEffect(null);


        // One path is reused; resetting it after each index keeps each drawPath call to a single
        // vertical line.
        Path gridLinePath = new Path();

        for (int i = minIndex; i <= maxIndex; i += axis.rowSpan) {
            position[0] = i;
            transformer.pointValuesToPixel(position);


            if (position[0] >= viewBounds.contentRect.left
                    && position[0] <= viewBounds.contentRight) {
                gridLinePath.moveTo(position[0], viewBounds.contentRect.bottom);
                gridLinePath.lineTo(position[0], viewBounds.contentRect.top);
                c.drawPath(gridLinePath, gridPaint);
            }

            gridLinePath.reset();
        }
    }


    public void drawLimitLines(Canvas c) {
        List limitLines = axis.limitLines;
        // A null or empty list returns before any path or paint work.
        if (limitLines == null || limitLines.size() <= 0)
            return;
        float[] position = new float[4];
        Path limitLinePath = new Path();

        for (int i = 0; i < limitLines.size(); i++) {
            limitLines.get(i);

            position[0] = 0;
            position[2] = 0;

            transformer.pointValuesToPixel(position);

            position[1] = viewBounds.contentRect.top;
            position[3] = viewBounds.contentRect.bottom;

            limitLinePath.moveTo(position[0], position[1]);
            limitLinePath.lineTo(position[2], position[3]);
            limitPaint.setStyle(Paint.Style.STROKE);
            limitPaint.setColor(Color.TRANSPARENT);


            limitPaint.setStrokeWidth(0);
            limitPaint.setPathEffect(null);
            c.drawPath(limitLinePath, limitPaint);
            limitLinePath.reset();
        }


    }
}
