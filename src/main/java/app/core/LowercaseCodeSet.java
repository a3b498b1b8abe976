/*
 * Fixed string set holding three lowercase codes, filled once at construction.
 */
package app.core;

import java.util.HashSet;

final class LowercaseCodeSet extends HashSet<String> {
    LowercaseCodeSet() {
        add("c2".toLowerCase());
        add("c3".toLowerCase());
        add("c4".toLowerCase());
    }
}
