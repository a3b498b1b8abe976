// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// The base of the bar data renderers: paints, per-data-set buffers, and the drawing of all sets.
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public abstract class BaseRenderer {
    protected final ChartRenderer chart;
    protected final ZoomState zoom;
    protected final ViewPortHandler viewPort;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected BarBufferSet[] buffers;
    protected final RectF bounds = new RectF();

    protected BaseRenderer(ChartRenderer chart, ZoomState zoom, ViewPortHandler viewPort) {
        this.chart = chart;
        this.zoom = zoom;
        this.viewPort = viewPort;
        fillPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TextUtil.convertDpToPixel(9f));
    }

    public abstract void initBuffers();

    protected abstract void drawDataSet(Canvas canvas, DataSet dataSet, int index);

    public abstract void drawValues(Canvas canvas);

    protected abstract void prepareBarRect(float x, float from, float to, float space, ValueTransformer transformer);

    public abstract float[] transformValues(ValueTransformer transformer, List<DataEntry> entries, int dataSetIndex);

    protected abstract boolean isDataReady();

    /** Draws the bars of every data set that has entries. */
    public final void drawData(Canvas canvas) {
        BarSpacing data = chart.getData();
        if (buffers == null || buffers.length != data.getDataSetCount()) {
            initBuffers();
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            DataSet set = data.getDataSetByIndex(i);
            if (set.getEntryCount() > 0) {
                drawDataSet(canvas, set, i);
            }
        }
    }

    /** Sets the value text style before a data set's values are drawn. */
    protected void prepareDataSet(DataSet dataSet) {
        textPaint.setTypeface(null);
        textPaint.setTextSize(TextUtil.convertDpToPixel(9f));
    }
}
