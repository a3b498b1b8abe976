package app.core;

/**
 * Something that provides the engine facade with its configuration (see Activity2.ConfigBuilder).
 */
public interface ViewProvider<T> {
}
