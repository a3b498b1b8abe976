// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// Maps chart values to pixels of the content area and back.
package app.core;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.List;

public final class ValueTransformer {
    private final ViewPortHandler viewPort;
    private final Matrix valueToPx = new Matrix();
    private final Matrix offset = new Matrix();

    public ValueTransformer(ViewPortHandler viewPort) {
        this.viewPort = viewPort;
    }

    /**
     * Scales the value range (xMin..xMin+deltaX, yMin..yMin+deltaY) onto the content area, y
     * growing upwards.
     */
    public void prepareMatrixValuePx(float xMin, float deltaX, float deltaY, float yMin) {
        float sx = viewPort.contentRect.width() / (deltaX == 0f ? 1f : deltaX);
        float sy = viewPort.contentRect.height() / (deltaY == 0f ? 1f : deltaY);
        valueToPx.reset();
        valueToPx.postTranslate(-xMin, -yMin);
        valueToPx.postScale(sx, -sy);
    }

    /** Moves the origin to the content area's bottom left (top left when inverted). */
    public void prepareMatrixOffset(boolean inverted) {
        offset.reset();
        if (inverted) {
            offset.setTranslate(viewPort.contentRect.left, viewPort.contentRect.top);
            offset.postScale(1f, -1f, 0f, viewPort.contentRect.top);
        } else {
            offset.setTranslate(viewPort.contentRect.left, viewPort.contentRect.bottom);
        }
    }

    /** Converts x,y value pairs to pixels, in place. */
    public void pointValuesToPixel(float[] pts) {
        valueToPx.mapPoints(pts);
        offset.mapPoints(pts);
    }

    /** Converts pixel x,y pairs to values, in place. */
    public void pixelsToValues(float[] pts) {
        Matrix inverse = new Matrix();
        offset.invert(inverse);
        inverse.mapPoints(pts);
        valueToPx.invert(inverse);
        inverse.mapPoints(pts);
    }

    public PointD getValuesByTouchPoint(float x, float y) {
        float[] pts = {x, y};
        pixelsToValues(pts);
        return new PointD(pts[0], pts[1]);
    }

    /** Converts a bar's rectangle to pixels; its vertical values are scaled by the phase first. */
    public void rectValueToPixel(RectF r, float phase) {
        r.top *= phase;
        r.bottom *= phase;
        valueToPx.mapRect(r);
        offset.mapRect(r);
    }

    /**
     * Pixel positions of the values of horizontal bars: each pair holds the value (scaled by the
     * phase) as x and the bar's slot centre as y.
     */
    public float[] transformValues(List entries, int dataSetIndex, BarSpacing data, float phase) {
        float[] pts = new float[entries.size() * 2];
        int setCount = data.getDataSetCount();
        float space = data.getGroupSpace();
        for (int j = 0; j < pts.length; j += 2) {
            DataEntry e = (DataEntry) entries.get(j / 2);
            pts[j] = e.getValue() * phase;
            pts[j + 1] = e.xIndex * (setCount + space) + dataSetIndex + space / 2f;
        }
        pointValuesToPixel(pts);
        return pts;
    }
}
