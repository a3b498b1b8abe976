// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// A point in value space.
package app.core;

public final class PointD {
    public final double x;
    public final double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
