// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// The base of a data set: its entries, their bounds and how their values are shown.
package app.core;

import java.util.ArrayList;
import java.util.List;

public abstract class ValueFormatterHolder<E extends DataEntry> {
    protected final List<E> entries;
    public final String label;
    public AxisDescriptor.AxisPosition axisDependency = AxisDescriptor.AxisPosition.LEFT;
    public float yValueSum;
    public int entryCount;
    public boolean highlightEnabled = true;
    /** Colour of each entry, used in turn. */
    public List<Integer> colors = new ArrayList<>();
    public FloatFormatter valueFormatter;
    /** Whether the value of each entry is written beside it. */
    public boolean drawValues = true;
    private float yMin;
    private float yMax;

    protected ValueFormatterHolder(List<E> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<E>();
        this.label = label;
        this.colors.add(0xFF8CEAFF);
        this.entryCount = this.entries.size();
        for (E e : this.entries) {
            yValueSum += Math.abs(e.getValue());
        }
        calcMinMax(0, 0);
    }

    public final List<E> getEntries() {
        return entries;
    }

    public final int getEntryCount() {
        return entries.size();
    }

    public final int getValueCount() {
        return entries.size();
    }

    /**
     * Bounds of the values of the entries from start to end; end 0 (or past the last) means up to
     * the last entry.
     */
    public final void calcMinMax(int start, int end) {
        int last = (end == 0 || end >= entries.size()) ? entries.size() - 1 : end;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (int i = Math.max(0, start); i <= last; i++) {
            float v = entries.get(i).getValue();
            yMin = Math.min(yMin, v);
            yMax = Math.max(yMax, v);
        }
        if (yMin == Float.MAX_VALUE) {
            yMin = 0f;
            yMax = 0f;
        }
    }

    public final float getYMin() {
        return yMin;
    }

    public final float getYMax() {
        return yMax;
    }

    /** The entry at the x index, or null. */
    public final E getEntryForXIndex(int xIndex) {
        for (E e : entries) {
            if (e.xIndex == xIndex) {
                return e;
            }
        }
        return null;
    }
}
