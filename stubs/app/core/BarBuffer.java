// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// Turns the entries of a bar data set into bar rectangles (left, top, right, bottom) in value
// space; the bars stand upright.
package app.core;

import java.util.List;

public class BarBuffer extends Sampler<DataEntry> {
    protected final float groupSpace;
    protected final int dataSetCount;
    protected final boolean stacked;
    protected float barWidth;
    protected int dataSetIndex;
    protected boolean inverted;

    public BarBuffer(int size, float groupSpace, int dataSetCount, boolean stacked) {
        super(size);
        this.groupSpace = groupSpace;
        this.dataSetCount = dataSetCount;
        this.stacked = stacked;
    }

    public final void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public final void setDataSet(int index) {
        this.dataSetIndex = index;
    }

    /** true when the value axis grows downwards. */
    public final void setBarSpacing(boolean inverted) {
        this.inverted = inverted;
    }

    /** Centre of the entry's slot on the category axis. */
    protected final float slotCentre(DataEntry e) {
        return e.xIndex * (dataSetCount + groupSpace) + dataSetIndex + groupSpace / 2f;
    }

    protected final void addBar(float left, float top, float right, float bottom) {
        values[cursor++] = left;
        values[cursor++] = top;
        values[cursor++] = right;
        values[cursor++] = bottom;
    }

    public void setEntries(List entries) {
        reset();
        float half = (1f - barWidth) / 2f;
        for (Object o : entries) {
            if (cursor + 4 > values.length) {
                break;
            }
            DataEntry e = (DataEntry) o;
            float x = slotCentre(e);
            float v = e.getValue() * scaleY;
            float high = v >= 0f ? v : 0f;
            float low = v <= 0f ? v : 0f;
            addBar(x - half, inverted ? low : high, x + half, inverted ? high : low);
        }
    }
}
