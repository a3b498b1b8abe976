/*
 * Fixed string set holding two lowercase codes, filled at construction.
 */
package app.core;

import java.util.HashSet;

final class ProductCodeSet extends HashSet<String> {
    ProductCodeSet() {
        add("c3".toLowerCase());
        add("c9".toLowerCase());
    }
}
