package app.core;

/**
 * A search engine the browser can send typed text to.
 */
public interface SearchEngine {
    /** The engine's name, as the search_engines setting stores it. */
    String getName();
}
