// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// The bar data set that screens build.
package app.core;

import java.util.List;

public class ChartDataSet extends DataSet {

    public ChartDataSet(List<DataEntry> entries, String label) {
        super(entries, label);
    }
}
