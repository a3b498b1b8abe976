// Stand-in for the bar chart view of the outside bar-chart library (renamed in this app; no
// reachable registry serves it). It draws upright bars, one colour per bar, over a value axis that
// starts at its minimum, with grid lines, the category axis (through the app's
// GroupedAxisRenderer) and a legend; until it gets data it shows the no-data text.
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class BarLayout extends View implements ChartRenderer {
    private BarSpacing data;
    private final DividerDecoration xAxis = new DividerDecoration();
    private final AxisDescriptor axisLeft = new AxisDescriptor(AxisDescriptor.AxisPosition.LEFT);
    private final AxisDescriptor axisRight = new AxisDescriptor(AxisDescriptor.AxisPosition.RIGHT);
    private final ChartLegend legend = new ChartLegend();
    private final ViewPortHandler viewPort = new ViewPortHandler();
    private final ValueTransformer leftTransformer = new ValueTransformer(viewPort);
    private final ValueTransformer rightTransformer = new ValueTransformer(viewPort);
    private final ZoomState zoom = new ZoomState();
    private final GroupedAxisRenderer xAxisRenderer;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private String noDataText = "No chart data available.";
    private String description;
    private boolean drawGridBackground = true;
    private boolean doubleTapToZoomEnabled = true;
    private boolean pinchZoom = false;
    private boolean drawBarShadow = false;
    private boolean touchEnabled = true;
    private int maxVisible = 100;

    public BarLayout(Context context) {
        this(context, null);
    }

    public BarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        xAxisRenderer = new GroupedAxisRenderer(viewPort, xAxis, leftTransformer, this);
        barPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.rgb(240, 240, 240));
        textPaint.setTextSize(TextUtil.convertDpToPixel(10f));
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDescription(String text) {
        description = text;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setData(BarSpacing data) {
        this.data = data;
        notifyDataChanged();
    }

    /** Takes in changes of the data and redraws. */
    public void notifyDataChanged() {
        if (data != null) {
            data.calcMinMax(0, 0);
        }
        invalidate();
    }

    public DividerDecoration getXAxis() {
        return xAxis;
    }

    public AxisDescriptor getAxisLeft() {
        return axisLeft;
    }

    public AxisDescriptor getAxisRight() {
        return axisRight;
    }

    public ChartLegend getLegend() {
        return legend;
    }

    public BarSpacing getDataProvider() {
        return data;
    }

    @Override
    public BarSpacing getData() {
        return data;
    }

    @Override
    public ValueTransformer getTransformer(AxisDescriptor.AxisPosition axis) {
        return axis == AxisDescriptor.AxisPosition.RIGHT ? rightTransformer : leftTransformer;
    }

    @Override
    public boolean getSpacing() {
        return false;
    }

    @Override
    public boolean isDrawShadow() {
        return drawBarShadow;
    }

    @Override
    public boolean isInverted() {
        return false;
    }

    @Override
    public int getMaxVisible() {
        return maxVisible;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The chart neither zooms nor selects; with touch off it leaves the events to its parent.
        return touchEnabled && (doubleTapToZoomEnabled || pinchZoom) && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetCount() == 0) {
            if (noDataText != null && noDataText.length() > 0) {
                textPaint.setColor(Color.DKGRAY);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }

        // value range: from the axis minimum (or the lowest value) to at least labelCount - 1
        // above it, so that counts get whole-number labels
        float min = Float.isNaN(axisLeft.axisMinimum) ? Math.min(0f, data.minY) : axisLeft.axisMinimum;
        float max = Math.max(data.maxY, min + axisLeft.labelCount - 1);
        axisLeft.computeEntries(min, max);
        axisRight.computeEntries(min, max);
        float top = axisLeft.entries[axisLeft.entryCount - 1];

        float pad = TextUtil.convertDpToPixel(8f);
        textPaint.setTextSize(axisLeft.getTextSize());
        float labelWidth = 0f;
        if (axisLeft.enabled && axisLeft.drawLabels) {
            for (int i = 0; i < axisLeft.entryCount; i++) {
                labelWidth = Math.max(labelWidth, TextUtil.calcTextWidth(textPaint, axisLeft.getFormattedLabel(i)));
            }
        }
        float bottomOffset = pad;
        String legendLabel = data.getDataSetByIndex(0).label;
        boolean drawLegend = legend.legendEnabled && legendLabel != null && legendLabel.length() > 0;
        if (drawLegend && !legend.drawInside && legend.placement == ChartLegend.Placement.BOTTOM) {
            bottomOffset += textPaint.getTextSize() + pad;
        }
        viewPort.setContent(getWidth(), getHeight(), pad + labelWidth + (labelWidth > 0 ? pad / 2 : 0), pad, pad, bottomOffset);
        RectF content = viewPort.contentRect;

        int slots = data.xLabels.size();
        float slot = data.getDataSetCount() + data.getGroupSpace();
        for (ValueTransformer t : new ValueTransformer[] {leftTransformer, rightTransformer}) {
            t.prepareMatrixValuePx(-0.5f, Math.max(1, slots) * slot, top - min, min);
            t.prepareMatrixOffset(false);
        }

        if (drawGridBackground) {
            canvas.drawRect(content, backgroundPaint);
        }
        drawValueGrid(canvas, axisLeft);
        drawValueGrid(canvas, axisRight);

        // the category axis
        xAxisRenderer.setIndexRange(0, slots - 1);
        xAxisRenderer.updateLabels(data.averageLabelLength, data.xLabels);
        xAxisRenderer.drawGridLines(canvas);

        drawBars(canvas);

        xAxisRenderer.drawAxisLine(canvas);
        xAxisRenderer.drawLabels(canvas);
        drawValueAxis(canvas, axisLeft);
        drawValueAxis(canvas, axisRight);

        if (drawLegend) {
            float size = textPaint.getTextSize();
            float y = legend.drawInside || legend.placement == ChartLegend.Placement.TOP
                    ? content.top + pad : getHeight() - pad - size;
            List<Integer> colors = data.getDataSetByIndex(0).colors;
            barPaint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(colors.size() - 1));
            canvas.drawRect(content.left, y, content.left + size, y + size, barPaint);
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(legendLabel, content.left + size + pad / 2, y + size, textPaint);
        }
        if (description != null && description.length() > 0) {
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - pad, getHeight() - pad, textPaint);
        }
    }

    private void drawBars(Canvas canvas) {
        for (int i = 0; i < data.getDataSetCount(); i++) {
            DataSet set = data.getDataSetByIndex(i);
            List<DataEntry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            BarBuffer buffer = new BarBuffer(entries.size() * 4, data.getGroupSpace(), data.getDataSetCount(), false);
            buffer.setScale(zoom.scaleX, zoom.scaleY);
            buffer.setBarWidth(set.barWidth);
            buffer.setDataSet(i);
            buffer.setBarSpacing(getSpacing());
            buffer.setEntries(entries);
            ValueTransformer t = getTransformer(set.axisDependency);
            t.pointValuesToPixel(buffer.values);
            FloatFormatter formatter = set.valueFormatter != null ? set.valueFormatter : new ZeroPaddedFormatter(0);
            for (int j = 0; j + 3 < buffer.values.length; j += 4) {
                float left = buffer.values[j];
                float right = buffer.values[j + 2];
                if (drawBarShadow) {
                    barPaint.setColor(set.color);
                    canvas.drawRect(left, viewPort.contentRect.top, right, viewPort.contentRect.bottom, barPaint);
                }
                List<Integer> colors = set.colors;
                barPaint.setColor(colors.isEmpty() ? Color.GRAY : colors.get((j / 4) % colors.size()));
                canvas.drawRect(left, buffer.values[j + 1], right, buffer.values[j + 3], barPaint);
                if (set.drawValues) {
                    textPaint.setColor(Color.DKGRAY);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(formatter.format(entries.get(j / 4).getValue()), (left + right) / 2f,
                            buffer.values[j + 1] - TextUtil.convertDpToPixel(2f), textPaint);
                }
            }
        }
    }

    private void drawValueGrid(Canvas canvas, AxisDescriptor axis) {
        if (!axis.enabled || !axis.drawGridLines) {
            return;
        }
        linePaint.setColor(axis.gridColor);
        linePaint.setStrokeWidth(axis.gridWidth);
        float[] pt = new float[2];
        for (int i = 0; i < axis.entryCount; i++) {
            pt[0] = 0f;
            pt[1] = axis.entries[i];
            getTransformer(axis.position).pointValuesToPixel(pt);
            canvas.drawLine(viewPort.contentRect.left, pt[1], viewPort.contentRect.right, pt[1], linePaint);
        }
    }

    private void drawValueAxis(Canvas canvas, AxisDescriptor axis) {
        if (!axis.enabled) {
            return;
        }
        boolean left = axis.position == AxisDescriptor.AxisPosition.LEFT;
        float x = left ? viewPort.contentRect.left : viewPort.contentRect.right;
        if (axis.drawAxisLine) {
            linePaint.setColor(axis.axisLineColor);
            linePaint.setStrokeWidth(axis.axisLineWidth);
            canvas.drawLine(x, viewPort.contentRect.top, x, viewPort.contentRect.bottom, linePaint);
        }
        if (!axis.drawLabels) {
            return;
        }
        textPaint.setColor(axis.textColor);
        textPaint.setTextSize(axis.getTextSize());
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float gap = TextUtil.convertDpToPixel(4f);
        float[] pt = new float[2];
        for (int i = 0; i < axis.entryCount; i++) {
            pt[0] = 0f;
            pt[1] = axis.entries[i];
            getTransformer(axis.position).pointValuesToPixel(pt);
            canvas.drawText(axis.getFormattedLabel(i), left ? x - gap : x + gap,
                    pt[1] + textPaint.getTextSize() / 3f, textPaint);
        }
    }
}
