// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// Formats a value for display.
package app.core;

public interface FloatFormatter {
    String format(float value);
}
