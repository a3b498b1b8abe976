/*
 * Single-method callback that implementers run when asked to refresh.
 */
package app.core;

public abstract interface Refreshable {
    abstract public void refresh();
}
