// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// The data of a bar chart: its x labels and bar data sets, with the space between bar groups.
package app.core;

import java.util.ArrayList;

public class BarSpacing extends ChartData<DataSet> {
    private float groupSpace = 0.8f;
    /** Number of values that the renderers may label. */
    public int visibleCount;

    public BarSpacing(String[] xLabels, ChartDataSet dataSet) {
        super(xLabels, listOf(dataSet));
        visibleCount = entryCount;
    }

    private static ArrayList<DataSet> listOf(DataSet dataSet) {
        ArrayList<DataSet> list = new ArrayList<>();
        list.add(dataSet);
        return list;
    }

    /** Whether the bars lie along the y axis. */
    public boolean horizontal;

    public boolean isHorizontal() {
        return horizontal;
    }

    /** Number of bars in each group: one per data set. */
    public int getCount() {
        return getDataSetCount();
    }

    /** Space between two groups of bars, as a share of one bar's slot. */
    public float getGroupSpace() {
        return groupSpace;
    }
}
