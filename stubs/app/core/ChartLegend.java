// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// The legend of a chart: the colour and label of each data set.
package app.core;

public final class ChartLegend {
    public enum Placement {
        BOTTOM,
        TOP
    }

    public boolean legendEnabled = true;
    /** Whether the legend is drawn over the content rather than beside it. */
    public boolean drawInside = false;
    public Placement placement = Placement.BOTTOM;
}
