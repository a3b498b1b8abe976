package app.core;

import java.util.regex.Pattern;

/**
 * A column and the pattern its whole value must match; columnIndex is resolved per cursor.
 */
public final class ColumnPattern {
    public final String columnName;
    public final Pattern pattern;
    public int columnIndex = -1;

    public ColumnPattern(String columnName, Pattern pattern) {
        this.columnName = columnName;
        this.pattern = pattern;
    }
}
