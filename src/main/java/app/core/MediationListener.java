package app.core;

/**
 * Told of a mediated ad's result.
 */
public interface MediationListener {
}
