package app.core;

/**
 * An empty class with no members.
 */
public final class Placeholder {
}
