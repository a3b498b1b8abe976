// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// What the data renderers ask of the bar chart they draw.
package app.core;

public interface ChartRenderer {
    BarSpacing getData();

    ValueTransformer getTransformer(AxisDescriptor.AxisPosition axis);

    /** true when the bars grow downwards from the value axis. */
    boolean getSpacing();

    boolean isDrawShadow();

    /** true when the value labels go on the other side of the bar's end. */
    boolean isInverted();

    /** Most values that get value labels. */
    int getMaxVisible();
}
