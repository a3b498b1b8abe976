/*
 * Draws the horizontal axis for grouped bars, where each group holds dataSetCount bars followed by
 * a groupSpace gap. Both values are read from the layout's data provider on every draw. Labels sit
 * at the centre of each group and grid lines just before each group; visibility tests match
 * AxisRenderer2.
 */
package app.core;

import android.graphics.Canvas;

/**
 * Class that renders the horizontal grouped axis with labels
 */
public class GroupedAxisRenderer extends AxisRenderer2 {


    protected BarLayout layout;

    public GroupedAxisRenderer(ViewPortHandler viewPortHandler, DividerDecoration xAxis, ValueTransformer trans, BarLayout chart) {
        super(viewPortHandler, xAxis, trans);

        this.layout = chart;
    }

    @Override
    protected void drawLabelsAt(Canvas c, float baseLineY) {
        float[] positions = {0f, 0f};

        BarSpacing data = layout.getDataProvider();
        final int dataSetCount = data.getDataSetCount();


        for (int i = minIndex; i <= maxIndex; i += axis.rowSpan) {

            // slight translate for start
            positions[0] = i * dataSetCount + i * data.getGroupSpace() + data.getGroupSpace() / 2f;

            // With several data sets x moves to the middle bar: i = 2, 3 sets and groupSpace 1
            // give 6 + 2 + 0.5 = 8.5, plus 1 makes 9.5.
            if (dataSetCount > 1)
                positions[0] += ((dataSetCount - 1f) / 2f);

            transformer.pointValuesToPixel(positions);


            if (viewBounds.contentRect.left <= positions[0]
                    && viewBounds.contentRect.right >= (int) (positions[0] * 100.f) / 100.f) {

                // Indices outside entries are skipped.
                if (i >= 0 && i < axis.entries.size())
                    drawLabel(c, axis.entries.get(i), positions[0], baseLineY);
            }
        }
    }

    @Override
    public void drawGridLines(Canvas c) {
        if (!axis.enabled || !axis.drawGridLines)
            return;

        float[] position = new float[]{0f, 0f};

        gridPaint.setColor(axis.gridColor);
        gridPaint.setStrokeWidth(axis.gridLineWidth);

        BarSpacing data = layout.getDataProvider();


        final int dataSetCount = data.getDataSetCount();

        // The loop stops before maxIndex; x = i·(dataSetCount + groupSpace) − 0.5 lies half a unit
        // before the group's first bar, so i = 2, 3 sets, space 1 give 7.5.
        for (int i = minIndex; i < maxIndex; i += axis.rowSpan) {

            position[0] = i * dataSetCount + i * data.getGroupSpace() - 0.5f;

            transformer.pointValuesToPixel(position);

            if (viewBounds.contentRect.left <= position[0] &&
                    viewBounds.contentRect.right >= (int) (position[0] * 100.f) / 100.f) {
                c.drawLine(position[0], viewBounds.contentRect.top, position[0],
                        viewBounds.contentRect.bottom, gridPaint);
            }
        }
    }
}
