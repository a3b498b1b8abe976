// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// Formats the labels of a value axis.
package app.core;

public interface AxisLabelFormatter {
    String getFormattedValue(float value);
}
