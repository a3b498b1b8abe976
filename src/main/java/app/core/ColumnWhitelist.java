/*
 * Set of two column names, c0 and c1, filled when constructed.
 */
package app.core;

import java.util.HashSet;

final class ColumnWhitelist extends HashSet<String> {
    ColumnWhitelist() {
        add("c0");
        add("c1");
    }
}
