// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// One value of a chart, at its index on the x axis.
package app.core;

public class DataEntry {
    public final int xIndex;
    private final float value;

    public DataEntry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    public float getValue() {
        return value;
    }
}
