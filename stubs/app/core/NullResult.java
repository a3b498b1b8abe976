// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// Marks chart data whose data sets are not checked against the x labels.
package app.core;

public interface NullResult {
}
