// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// Bar rectangles (left, top, right, bottom) in value space for bars that lie flat: the value
// runs along x, the category along y.
package app.core;

import java.util.List;

public final class BarBufferSet extends BarBuffer {

    public BarBufferSet(int size, float groupSpace, int dataSetCount, boolean stacked) {
        super(size, groupSpace, dataSetCount, stacked);
    }

    @Override
    public void setEntries(List entries) {
        reset();
        float half = (1f - barWidth) / 2f;
        for (Object o : entries) {
            if (cursor + 4 > values.length) {
                break;
            }
            DataEntry e = (DataEntry) o;
            float y = slotCentre(e);
            float v = e.getValue() * scaleX;
            float far = v >= 0f ? v : 0f;
            float near = v <= 0f ? v : 0f;
            if (inverted) {
                addBar(far, y + half, near, y - half);
            } else {
                addBar(near, y + half, far, y - half);
            }
        }
    }
}
