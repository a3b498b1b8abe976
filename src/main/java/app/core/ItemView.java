package app.core;

/**
 * A row view of a drop-down list that carries the item it shows; the click handler hands that
 * item to the presenter.
 */
interface ItemView {
    Object getItem();
}
