package app.core;

/**
 * The stored state of each web-content category: 0 blocked, 1 allowed, -1 unknown.
 */
public interface CategoryStore {

    int getCategoryState(String code);

    void setCategoryState(String code, boolean allowed);
}
