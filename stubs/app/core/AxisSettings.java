// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// Label settings of the x axis; the axis keeps one, the labels are drawn as given.
package app.core;

public final class AxisSettings {
}
