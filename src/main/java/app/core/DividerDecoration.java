/*
 * Holds settings for an axis and adds no behavior of its own: entry labels, start and end offsets,
 * spacing, column and row counts, axis settings and a placement that defaults to TOP.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class DividerDecoration extends AxisBase {

    public enum Placement {
        TOP,
        BOTTOM,
        BOTH_SIDED,
        TOP_INSIDE,
        BOTTOM_INSIDE
    }

    public List<String> entries = new ArrayList<>();

    private boolean drawOnEdges = false;
    public int startOffset = 1;
    public int endOffset = 1;
    private int spacingCount = 1;
    public int columnCount = 4;
    public int rowSpan = 1;
    private AxisSettings settings = new AxisSettings();
    public Placement placement = Placement.TOP;
}
