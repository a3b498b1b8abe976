// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// A value (y) axis: its range, its label values and how it is drawn.
package app.core;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class AxisDescriptor {
    public enum AxisPosition {
        LEFT,
        RIGHT
    }

    public final AxisPosition position;
    public boolean enabled = true;
    public boolean drawLabels = true;
    public boolean drawAxisLine = true;
    public boolean drawGridLines = true;
    /** Lowest value of the axis; NaN lets the data decide. */
    public float axisMinimum = Float.NaN;
    public int textColor = Color.BLACK;
    public int axisLineColor = Color.GRAY;
    public float axisLineWidth = 1f;
    public int gridColor = 0xFFDDDDDD;
    public float gridWidth = 1f;
    public AxisLabelFormatter valueFormatter;
    public boolean forceLastLabel = true;
    public int labelCount = 6;
    public float textSizeDp = 10f;
    public List limitLines = new ArrayList();
    /** Label values, lowest first; entryCount of them are in use. */
    public float[] entries = new float[0];
    public int entryCount;

    public AxisDescriptor(AxisPosition position) {
        this.position = position;
    }

    public float getTextSize() {
        return TextUtil.convertDpToPixel(textSizeDp);
    }

    public float getLabelRotationAngle() {
        return 0f;
    }

    public String getFormattedLabel(int index) {
        if (index < 0 || index >= entryCount) {
            return "";
        }
        float value = entries[index];
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value);
        }
        return value == Math.rint(value) ? Integer.toString((int) value) : Float.toString(value);
    }

    /**
     * Chooses about labelCount round label values that cover min..max.
     */
    public void computeEntries(float min, float max) {
        float range = Math.abs(max - min);
        if (labelCount < 2 || range <= 0f || Float.isInfinite(range) || Float.isNaN(range)) {
            entries = new float[] {min};
            entryCount = 1;
            return;
        }
        double raw = range / (labelCount - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.ceil(raw / magnitude) * magnitude;
        double first = Math.floor(min / step) * step;
        double last = Math.ceil(max / step) * step;
        int n = (int) Math.round((last - first) / step) + 1;
        entries = new float[n];
        for (int i = 0; i < n; i++) {
            entries[i] = (float) (first + i * step);
        }
        entryCount = n;
    }
}
