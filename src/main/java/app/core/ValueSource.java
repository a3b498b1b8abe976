package app.core;

/**
 * Supplies the scroll offset, range and extent of a view along each axis.
 */
public interface ValueSource {

    int getVerticalRange();

    int getHorizontalOffset();

    int getVerticalOffset();

    int getHorizontalRange();

    int getVerticalExtent();

    int getHorizontalExtent();
}
