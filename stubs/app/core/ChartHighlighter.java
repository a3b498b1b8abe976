// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// Finds the bar under a touch point: its x index and its data set.
package app.core;

import java.util.List;

public class ChartHighlighter {
    /** The chart that is touched, as the highlighter sees it. */
    protected static final class Chart {
        private final ChartRenderer renderer;

        Chart(ChartRenderer renderer) {
            this.renderer = renderer;
        }

        public BarSpacing getData() {
            return renderer.getData();
        }

        public ValueTransformer getTransformer(AxisDescriptor.AxisPosition axis) {
            return renderer.getTransformer(axis);
        }

        public XValues getXValues() {
            return new XValues(renderer.getData().xLabels);
        }
    }

    /** The x labels of the chart's data. */
    protected static final class XValues {
        public final List<String> values;

        XValues(List<String> values) {
            this.values = values;
        }
    }

    protected final Chart chart;

    public ChartHighlighter(ChartRenderer chart) {
        this.chart = new Chart(chart);
    }

    /** The bar under the touch point, or null when the chart has no data there. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        BarSpacing data = chart.getData();
        if (data == null || data.getDataSetCount() == 0) {
            return null;
        }
        float pointer = data.isHorizontal() ? y : x;
        int xIndex = getIndexAt(pointer);
        if (xIndex < 0 || xIndex >= data.xLabels.size()) {
            return null;
        }
        int dataSetIndex = Math.max(0, (int) getOffsetAt(pointer) % data.getCount());
        return new Highlight(xIndex, dataSetIndex);
    }

    /** The x index of the group of bars under the pointer, clamped to the labels; -1 with none. */
    protected int getIndexAt(float pointerAt) {
        BarSpacing data = chart.getData();
        int index = (int) getOffsetAt(pointerAt) / data.getCount();
        int last = data.xLabels.size() - 1;
        return index < 0 ? Math.min(0, last) : Math.min(index, last);
    }

    /** The value under the pointer with the space between the groups before it taken off. */
    protected float getOffsetAt(float pointerAt) {
        BarSpacing data = chart.getData();
        float[] pts = new float[2];
        if (data.isHorizontal()) {
            pts[1] = pointerAt;
        } else {
            pts[0] = pointerAt;
        }
        chart.getTransformer(AxisDescriptor.AxisPosition.LEFT).pixelsToValues(pts);
        float x = data.isHorizontal() ? pts[1] : pts[0];
        int group = (int) (x / (data.getCount() + data.getGroupSpace()));
        return x - data.getGroupSpace() * group;
    }
}
