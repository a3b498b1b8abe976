// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// A selected value: its x index and its data set.
package app.core;

public final class Highlight {
    public final int xIndex;
    public final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }
}
