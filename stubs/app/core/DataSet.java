// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// A data set of bars.
package app.core;

import java.util.List;

public class DataSet extends ValueFormatterHolder<DataEntry> {
    /** Share of a bar's slot left empty, 0 to 1. */
    public float barWidth = 0.15f;
    /** Values per bar; 1 for plain bars. */
    public int stackSize = 1;
    /** Colour of the shadow drawn behind the bars. */
    public int color = 0xFFD7D7D7;

    public DataSet(List<DataEntry> entries, String label) {
        super(entries, label);
    }
}
