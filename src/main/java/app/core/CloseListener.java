package app.core;

/**
 * Closes the ad whose close button was pressed.
 */
public interface CloseListener {
    void close();
}
