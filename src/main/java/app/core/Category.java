package app.core;

/**
 * An app category of application control, stored by its id in the app_categories and
 * categories tables.
 */
public final class Category {
    public final int id;

    private Category(int id) {
        this.id = id;
    }

    public static Category fromId(int id) {
        return new Category(id);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Category && ((Category) other).id == this.id;
    }

    @Override
    public int hashCode() {
        return this.id;
    }
}
