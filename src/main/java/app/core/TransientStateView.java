package app.core;

/**
 * A view that tells whether it has transient state.
 */
public interface TransientStateView {
    boolean hasTransientState();
}
