// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// What the category (x) axis draws and in which colours; whether it is drawn at all comes from
// the app's ComponentBase (enabled).
package app.core;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    public boolean drawLabels = true;
    public boolean drawAxisLine = true;
    public boolean drawGridLines = true;
    public int labelColor = Color.BLACK;
    public int gridColor = Color.GRAY;
    public float gridLineWidth = 1f;
    public int axisColor = Color.GRAY;
    public float axisLineWidth = 1f;
    public float textSizeDp = 10f;
    public List limitLines = new ArrayList();

    /** The label text size in pixels. */
    public final float labelTextSize() {
        return TextUtil.convertDpToPixel(textSizeDp);
    }
}
