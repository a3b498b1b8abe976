package app.core;

/**
 * Marks extras that ask for an ad by its URL.
 */
public interface AdUrlProvider {
}
