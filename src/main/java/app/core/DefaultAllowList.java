/*
 * A string set that starts out holding three lowercase entries.
 */
package app.core;

import java.util.HashSet;

final class DefaultAllowList extends HashSet<String> {
    DefaultAllowList() {
        add("cad1".toLowerCase());
        add("cad2".toLowerCase());
        add("cad3".toLowerCase());
    }
}
