package app.core;

/**
 * The object that the users of one database synchronize on.
 */
public final class DatabaseLock {
}
